/*
 * Groups one video's detail header with its list of video items.
 */
package com.torrelia.model2;

import java.util.ArrayList;

public class ItemPage {
    public VideoInfo header;
    public ArrayList<VideoItem> items;
}
