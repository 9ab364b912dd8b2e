/*
 * Lets the user pick a notification sound: one of five built-in sounds or a song chosen in
 * MusicListActivity. The current choice is kept only as the selected flag on the image views, with
 * at most one selected at a time. Tapping a sound plays it, and tapping the song row plays the
 * chosen song. One MediaPlayer field is shared by all previews and is released before being
 * replaced. Only the home button writes the choice to SettingPref; back closes the screen without
 * saving.
 */
package com.dorvatro.bt600.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.pref.SettingPref;

public class SongListActivity extends BaseActivity implements OnClickListener{
    
    private String TAG = SongListActivity.class.getSimpleName();
    private ImageView sound1;
    private ImageView sound2;
    private ImageView sound3;
    private ImageView sound4;
    private ImageView sound5;
    private ImageView music;
    private ImageView[] soundBoxes;
    private MediaPlayer mediaPlayer;
    private static final int REQUEST_SELECT_MUSIC = 1;
    private SettingPref mSettingPref;
    /**
     * Looked up by a sound view's tag minus one, so a tag of "3" plays the third entry. The tags
     * must parse as the integers 1 to 5.
     */
    public static int[] soundFile =
            { R.raw.weewo, R.raw.siren, R.raw.doorbell,
                    R.raw.xylophonedown, R.raw.xylophoneup };// 提示音资源文件
    private TextView musicName;
    private String musicUri;
    private String musicTitle;
    /**
     * Filled either from the prefs in initData or from the picker result, and sent back to the
     * picker so it can show the current song.
     */
    private Long musicId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingPref = new SettingPref(this);
        
        setContentView(R.layout.activity_song_list);
        
        sound1  =  (ImageView) findViewById(R.id.sound1); 
        sound2  =  (ImageView) findViewById(R.id.sound2); 
        sound3  =  (ImageView) findViewById(R.id.sound3); 
        sound4  =  (ImageView) findViewById(R.id.sound4); 
        sound5  =  (ImageView) findViewById(R.id.sound5); 
        music   =  (ImageView) findViewById(R.id.music); 
        soundBoxes = new ImageView[]{
                sound1,
                sound2,
                sound3,
                sound4,
                sound5
        };
        musicName   =  (TextView) findViewById(R.id.musicname); 
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.rl).setOnClickListener(this);
        for (ImageView img : soundBoxes){
            img.setOnClickListener(soundClickListener);
        }
        
        music.setOnClickListener(this);
        initData();
        list.add(this);
    }

    
    
    /**
     * Toggles the tapped sound. Selecting it clears the song and every other sound, then plays it.
     * For example, tag "2" gives index 1 in soundFile. Deselecting it stops the preview by
     * releasing the player.
     */
    private OnClickListener soundClickListener =  new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            if(v.isSelected()){
                music.setSelected(false);
                for (ImageView img:soundBoxes){
                    img.setSelected(img == v);
                }
                play(soundFile[Integer.valueOf(String.valueOf(v.getTag()))-1]);
            }else{
                if(mediaPlayer != null){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    };
    
    /**
     * Leaves the song as the only selected item after a successful pick.
     */
    private void selectMusicSuccess(){
        for (ImageView img:soundBoxes){
            img.setSelected(false);
        }
        music.setSelected(true);
    }




    /**
     * Only a RESULT_OK with data changes the choice; if the picker is cancelled, the earlier song,
     * name and id stay. The id falls back to -1 when the extra is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_MUSIC:
                if(resultCode == RESULT_OK){
                    if (data != null){
                        musicUri = data.getStringExtra("sound_uri");
                        musicTitle = data.getStringExtra("sound_name");
                        musicId = data.getLongExtra("sound_id", -1);
                        musicName.setText(musicTitle);
                        selectMusicSuccess();
                    }
                }
                break;
            default:
                Log.e(TAG, "wrong requst Code");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the selection from the prefs in three cases. If the feature is off, nothing is
     * selected. If a built-in sound is on, the view whose tag equals the saved id is selected.
     * Otherwise the song is selected, and its name is shown only when both the saved path and the
     * name are non-empty.
     */
    private void initData(){
        if(mSettingPref.isEnabledRingtoneSong()){
            if(mSettingPref.isEnabledRingtone()){
                String soundId = mSettingPref.getRingtoneId();
                for (ImageView img:soundBoxes){
                    img.setSelected(String.valueOf(img.getTag()).equals(soundId));
                }
                music.setSelected(false);
            }else {
                music.setSelected(true);
                for (ImageView img:soundBoxes){
                    img.setSelected(false);
                }
                musicUri = mSettingPref.getSongPath();
                musicTitle = mSettingPref.getSongName();
                musicId = mSettingPref.getSongId();
                if (!TextUtils.isEmpty(musicUri) && !TextUtils.isEmpty(musicTitle)){
                    musicName.setText(mSettingPref.getSongName());
                }
            }
        }else{
            music.setSelected(false);
            for (ImageView img:soundBoxes){
                img.setSelected(false);
            }
        }
        
    }
    
    /**
     * Releases any earlier player first, so starting a new preview stops the old one.
     */
    private void play(int rawId) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(getBaseContext(), rawId);
        mediaPlayer.start();// 播放 音乐

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        list.remove(this);
        if(mediaPlayer != null){
            // Frees the player so sound stops when the screen closes.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.home:
                // The first selected sound wins, and its tag is saved as the ringtone id. If
                // neither a sound nor the song is selected, the whole feature is turned off.
                // Choosing the song saves its path, name and id even when no song has been picked.
                if(!music.isSelected()){
                    int selected = 0;
                    for (ImageView img:soundBoxes){
                        if(img.isSelected()){
                            selected =1;
                            mSettingPref.setEnabledRingtoneSong(true);
                            mSettingPref.setEnabledRingtone(true);
                            mSettingPref.setRingtoneId(String.valueOf(img.getTag()));
                            break;
                        }
                    }
                    if(selected == 0){
                        mSettingPref.setEnabledRingtoneSong(false);
                    }
                    
                }else{
                    mSettingPref.setEnabledRingtoneSong(true);
                    mSettingPref.setEnabledRingtone(false);
                    mSettingPref.setSongPath(musicUri);
                    mSettingPref.setSongName(musicTitle);
                    mSettingPref.setSongId(musicId);
                }
                Toast.makeText(getApplicationContext(), R.string.saveok, Toast.LENGTH_LONG).show();
                finish();
                break;
            case R.id.music:
                // An unselected song row opens the picker, and reset stops any preview that is
                // playing. If the song is already selected, a tap only deselects it; the stored
                // song values stay in the fields.
                if(!music.isSelected()){
                    if(mediaPlayer != null){
                        mediaPlayer.reset();
                    }
                    Intent intent = new Intent(this, MusicListActivity.class);
                    intent.putExtra("soundId",musicId);
                    startActivityForResult(intent, REQUEST_SELECT_MUSIC);
                }else{
                    music.setSelected(false);
                }
                break;
            case R.id.rl:

                // Toggles a preview of the chosen song. A playing preview is stopped and released;
                // otherwise the old player is released and a new one is prepared from the saved URI.
                if (!TextUtils.isEmpty(musicUri)) {
                    if(mediaPlayer != null && mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }else{
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(musicUri);
                            // prepare() is synchronous, so loading happens on the UI thread. If
                            // the source cannot be set or loaded, the catch below releases the new
                            // player and clears the field.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }catch (Exception e){
                            e.printStackTrace();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }

                }

                break;
                
            default:
                break;
        }
        
    }
    


}
