/*
 * Offers five notification sounds in a RecyclerView. The sound stored through KeyChainManager is
 * marked as selected, and each row can preview its sound. The list is built once in the
 * constructor from localized names and fixed raw-sound keys. A play tap marks only that item as
 * playing, stops any current SoundController and starts a new one; a second tap clears all playing
 * flags and stops it. Tapping the row itself hands the item to the abstract onSoundSelected, and
 * stopPlayback is public so the owner can end a preview.
 */
package com.seldatix.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.keychain.KeyChainManager;
import app.logging.Logger;
import app.model.SoundItem;
import com.seldatix.driver.R;
import com.seldatix.driver.common.SoundController;

import java.util.ArrayList;
import java.util.List;

public abstract class SoundListAdapter extends RecyclerView.Adapter<SoundListAdapter.SoundViewHolder>
{
    Context context;
    LayoutInflater inflater;
    private List<SoundItem> soundItems;

    String defaultSoundName;
    String soundOneName;
    String soundTwoName;
    String soundThreeName;
    String soundFourName;

    String sound1Key;
    String sound2Key;
    String sound3Key;
    String sound4Key;
    String bookingSoundKey;

    /**
     * Null when nothing is stored or reading it failed, in which case buildSoundList marks the
     * default entry.
     */
    SoundItem selectedSound = null;

    /**
     * The context must be an Activity, because the names are read through a cast to Activity. The
     * list is built here, so getItemCount never sees a null list.
     */
    public SoundListAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        defaultSoundName = ((Activity) context).getString(R.string.default_sound);
        soundOneName = ((Activity) context).getString(R.string.sound_one);
        soundTwoName = ((Activity) context).getString(R.string.sound_two);
        soundThreeName = ((Activity) context).getString(R.string.sound_three);
        soundFourName = ((Activity) context).getString(R.string.sound_four);

        // Names and keys are not paired by number: the default name uses "ba_sound3" and the third
        // name uses "booking_received".
        sound3Key = "ba_sound3";
        sound1Key = "ba_sound1";
        sound2Key = "ba_sound2";
        bookingSoundKey = "booking_received";
        sound4Key = "ba_sound4";

        buildSoundList();
    }

    /**
     * Any previous player is stopped and released first, so two previews never overlap. Failures
     * are caught and logged while the item stays marked as playing.
     */
    private void playSound(SoundItem snd)
    {
        try
        {
            stopPlayback();
            soundPlayer = new SoundController(context);
            soundPlayer.playRingtone(snd.getAudioUri());

            Logger.error("playSound");

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error("MediaPlayer.Exception");
        }

    }

    private void loadSelectedSound()
    {
        try
        {
            // An exception leaves selectedSound unchanged, which is null on the first build.
            selectedSound = KeyChainManager.getBaSound(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildSoundList()
    {
        loadSelectedSound();
        soundItems = new ArrayList<>();

        // Each entry is selected when the stored raw name matches its key ignoring case; for
        // example, a stored "BA_SOUND2" selects the third entry. A stored name that matches no key
        // leaves every row unselected.
        if (selectedSound != null)
        {
            //builds a list of sounds ; with slected one highlighted
            soundItems.add(new SoundItem(defaultSoundName, sound3Key, selectedSound.getRawSoundName().equalsIgnoreCase(sound3Key)));

            soundItems.add(new SoundItem(soundOneName, sound1Key, selectedSound.getRawSoundName().equalsIgnoreCase(sound1Key)));
            soundItems.add(new SoundItem(soundTwoName, sound2Key, selectedSound.getRawSoundName().equalsIgnoreCase(sound2Key)));
            soundItems.add(new SoundItem(soundThreeName, bookingSoundKey, selectedSound.getRawSoundName().equalsIgnoreCase(bookingSoundKey)));
            soundItems.add(new SoundItem(soundFourName, sound4Key, selectedSound.getRawSoundName().equalsIgnoreCase(sound4Key)));
        }
        else
        {
            //if selected sound is not found highlight the default Sound
            soundItems.add(new SoundItem(defaultSoundName, sound3Key, true));
            soundItems.add(new SoundItem(soundOneName, sound1Key, false));
            soundItems.add(new SoundItem(soundTwoName, sound2Key, false));
            soundItems.add(new SoundItem(soundThreeName, bookingSoundKey, false));
            soundItems.add(new SoundItem(soundFourName, sound4Key, false));
        }

    }

    @Override
    public int getItemCount()
    {
        return soundItems.size();
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = inflater.inflate(R.layout.audio_row, viewGroup, false);
        return new SoundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position)
    {
        final SoundItem sound = soundItems.get(position);
        holder.audioName.setText(sound.getName());
        Logger.error("sound.isSelected() " + sound.isSelected());

        holder.selectedIcon.setVisibility(sound.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // The icon follows the item's playing flag, so after notifyDataSetChanged only the item
        // marked by markPlaying shows pause.
        holder.playButton.setImageResource(sound.isPlaying() ? R.drawable.icn_pause : R.drawable.ic_play);

        holder.playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // sound is the same object held in soundItems, so its flag reflects the latest
                // markPlaying or clearPlaying.
                if (sound.isPlaying())
                {
                    clearPlaying();
                    stopPlayback();
                    holder.playButton.setImageResource(R.drawable.ic_play);
                }
                else
                {
                    // Example: tapping play on row 2 while row 0 plays sets only row 2's flag,
                    // playSound stops row 0's player, and the rebind shows pause only on row 2.
                    markPlaying(position);
                    playSound(sound);
                    holder.playButton.setImageResource(R.drawable.icn_pause);
                }

                notifyDataSetChanged();
            }
        });

        // This replaces the holder's own no-op listener set in its constructor, so row taps reach
        // onSoundSelected with the position from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSoundSelected(sound, position);
            }
        });
    }

    /**
     * Receives the tapped item and its bound position; the adapter does not change selected flags
     * itself.
     */
    public abstract void onSoundSelected(SoundItem sound, int position);

    void clearPlaying()
    {
        for (SoundItem sound : soundItems)
        {
            sound.setPlaying(false);
        }
    }

    /**
     * Exactly one item ends up playing for a valid index; an out-of-range pos clears all of them.
     */
    void markPlaying(int pos)
    {
        for (int i = 0; i < soundItems.size(); i++)
        {
            SoundItem sound = soundItems.get(i);
            sound.setPlaying(i == pos);
        }
    }

    public static class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView audioName;
        ImageView playButton;
        ImageView selectedIcon;

        SoundViewHolder(View itemView)
        {
            super(itemView);
            audioName = (TextView) itemView.findViewById(R.id.audioNameText);
            playButton = (ImageView) itemView.findViewById(R.id.playBtn);
            selectedIcon = (ImageView) itemView.findViewById(R.id.isSelectedIcn);
            itemView.setOnClickListener(this);
        }

        /**
         * Does nothing; each bind replaces it on itemView with the listener from onBindViewHolder.
         */
        @Override
        public void onClick(View v)
        {
        }
    }

    /**
     * The current preview player, null when nothing is playing; playSound and stopPlayback share
     * it.
     */
    private SoundController soundPlayer;

    /**
     * Stops, releases and nulls the player, and does nothing when none is held; exceptions are
     * caught and printed. Items' playing flags are not touched here, which is why the play button
     * pairs it with clearPlaying.
     */
    public void stopPlayback()
    {
        try
        {
            if (soundPlayer != null)
            {
                soundPlayer.stop();
                soundPlayer.release();
                soundPlayer = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
