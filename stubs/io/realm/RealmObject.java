// Stands in for Realm's RealmObject (io.realm): Realm's native library cannot load on the JVM; models only need the base type.
package io.realm;

/**
 * Base class of the stored models. The stand-in stores plain copies of the models' declared
 * (non-static, non-transient) fields, so nothing is needed here.
 */
public abstract class RealmObject {
}
