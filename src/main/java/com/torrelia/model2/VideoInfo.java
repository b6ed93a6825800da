package com.torrelia.model2;

public class VideoInfo {
    String id;
    String title;
    String thumbnailUrl;
    String fileName;
    String subtitle;

    public String getId() {return id;}
    public void setId(String id) {this.id = id;}
    public String getThumbnailUrl() {return thumbnailUrl;}
    public void setThumbnailUrl(String thumbnailUrl) {this.thumbnailUrl = thumbnailUrl;}
    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}
    public String getFileName() {return fileName;}
    public void setFileName(String fileName) {this.fileName = fileName;}
    public String getSubtitle() {return subtitle;}
    public void setSubtitle(String subtitle) {this.subtitle = subtitle;}
}
