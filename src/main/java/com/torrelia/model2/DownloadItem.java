/*
 * Describes one downloaded video: its database id, name, display title, and the file name
 * DialogHelper appends to the download folder to build its path.
 */
package com.torrelia.model2;

public class DownloadItem {

    public String id;
    public String name;
    public String title;
    public String fileName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

   
}
