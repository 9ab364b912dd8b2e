/*
 * Lets the user pick one audio track from the device's external media store, plays the tapped
 * track as a preview, and hands the choice back to the launching screen. onCreate reads the
 * "soundId" extra, builds the filtered list with getMp3Infos (which marks the row whose id matches
 * it), then getIsIndex turns that mark into the index and isCheck fields shared with both click
 * handlers. Each tap updates index and plays through a single PlayerUtils instance that onDestroy
 * releases. The home button returns id, title and path only once a row has been tapped or
 * preselected.
 */
package com.dorvatro.bt600.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.adapter.MusicListAdapter;
import com.dorvatro.bt600.pojo.Mp3Bean;
import com.dorvatro.bt600.utils.PlayerUtils;
import com.dorvatro.bt600.utils.Version;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;

    /**
     * Position in mp3Infos of the chosen row, -1 until one is chosen; it is only read once isCheck
     * is non-empty.
     */
    private int index=-1;

    /**
     * Must be set before getMp3Infos runs, because each row's id is compared with it to preselect
     * that row.
     */
    private long mSoundId=-1;

    /**
     * Non-empty ("ok") once a row has been tapped or preselected; the home button checks it before
     * reading index.
     */
    private String isCheck="";

    private PlayerUtils playerUtils;

    private List<Mp3Bean> mp3Infos;

    private List<String> mp3Names=new ArrayList<>(); //已添加的歌曲名称,用于去除重名歌曲

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        listView=(ListView) findViewById(R.id.lvList);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        playerUtils=new PlayerUtils();
        Intent intent = this.getIntent();
        if (intent!=null) mSoundId = intent.getLongExtra("soundId",-1);
        mp3Infos = getMp3Infos(this);
        // Runs after the list is built so the adapter receives the preselected index, or -1 when
        // nothing matched.
        getIsIndex();
        final MusicListAdapter musicListAdapter = new MusicListAdapter(mp3Infos, MusicListActivity.this,index);
        listView.setAdapter(musicListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                musicListAdapter.setPosition(position);
                index=position;
                isCheck="ok";
                Mp3Bean info = mp3Infos.get(index);
                Uri myUri;
                // When Version.isGreaterThanQ() is true, the track is addressed by a content URI
                // built from its media store id; otherwise the stored DATA path is parsed into a
                // URI.
                if(Version.isGreaterThanQ()){
                    myUri=  ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, info.getId());
                }else{
                    myUri=Uri.parse(info.getUrl());
                }
                playerUtils.play(MusicListActivity.this,myUri);
            }
        });
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.home:
                // Without this guard, index could still be -1 and mp3Infos.get would throw.
                if (!TextUtils.isEmpty(isCheck)){
                    // The launching intent is reused as the result, so its original extras travel
                    // back together with the three new ones.
                    Intent intent = getIntent();
                    Mp3Bean info = mp3Infos.get(index);
                    intent.putExtra("sound_id",info.getId());
                    intent.putExtra("sound_name",info.getTitle());
                    intent.putExtra("sound_uri",info.getUrl());
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }

    /**
     * If several rows were marked, the last one found wins.
     */
    private void getIsIndex(){
        for (int i=0;i<mp3Infos.size();i++){
            if (mp3Infos.get(i).getIsCheck()){
                index=i;
                isCheck="ok";
            }
        }
    }

    public  List<Mp3Bean> getMp3Infos(Context context) {

        // The rows come back sorted by TITLE_KEY; the loop below walks them with moveToNext, once
        // per counted row.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                null,MediaStore.Audio.Media.TITLE_KEY);
        List<Mp3Bean> list = new ArrayList<Mp3Bean>();
        for (int i = 0; i <cursor.getCount() ; i++) {
            Mp3Bean mp3Info = new Mp3Bean();
            cursor.moveToNext();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
            String artist = cursor.getString(cursor .getColumnIndex(MediaStore.Audio.Media.ARTIST));
            long duration = cursor.getLong(cursor .getColumnIndex(MediaStore.Audio.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String url = cursor.getString(cursor .getColumnIndex(MediaStore.Audio.Media.DATA));
            int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
            int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            // For example, a row with IS_MUSIC 1, a duration of 150000 ms and a path ending ".mp3"
            // is kept, while one lasting exactly 120000 ms is dropped because the test is strictly
            // greater.
            if (isMusic != 0 && duration>120*1000&&url.endsWith(".mp3")) {     //只把.mp3和大于2分钟的音乐添加到集合当中
                mp3Info.setId(id);
                mp3Info.setTitle(title);
                mp3Info.setSize(size);
                mp3Info.setUrl(url);
                if (mSoundId==id) {
                    mp3Info.setIsCheck(true);
                }else{
                    mp3Info.setIsCheck(false);
                }
                // mp3Names is a field, so titles are remembered across calls; for duplicate titles
                // only the first in sort order is kept.
                if (!mp3Names.contains(title)) {     //把不重名的音乐添加到集合当中
                    list.add(mp3Info);
                    mp3Names.add(title);
                }
            }
        }
        cursor.close();
        return list;
    }

    @Override
    public void onDestroy(){
        playerUtils.release();
        super.onDestroy();
    }
}
