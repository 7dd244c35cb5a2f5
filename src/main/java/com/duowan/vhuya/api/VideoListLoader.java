/*
 * Runnable that fetches a vid's full play info on its own thread and turns each rate item into a
 * list entry. Each entry holds the item's definition and one transcode URL chosen at random. It
 * then posts the list, empty if the fetch failed, as message 1 to VideoApi's handler. vid and
 * videoApi must be set before run.
 */
package com.duowan.vhuya.api;

import com.duowan.vhuya.model.VideoInfo;
import com.duowan.vhuya.model.VideoListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class VideoListLoader implements Runnable {
    String vid;
    VideoApi videoApi;

    @Override
    public void run() {
        final List< VideoListItem > videoList = new ArrayList< VideoListItem >();
        final VideoInfo videoinfo = videoApi.fetchPlayInfo( vid, true );
        if ( videoinfo != null ) {
            for ( final VideoInfo.RateItem item : videoinfo.getItems() ) {
                final VideoListItem listItem = new VideoListItem();
                final List< String > urls = item.getTranscode().getUrls();
                listItem.setUrl( urls.get( new Random().nextInt( urls.size() ) ) );
                listItem.setDefinition( item.getDefinition() );
                videoList.add( listItem );
            }
        }
        videoApi.resultHandler.obtainMessage( 1, videoList ).sendToTarget();
    }

}
