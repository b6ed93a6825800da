/*
 * Holds a video's descriptive text as strings: year, status, the imdb value, genres and
 * description. ItemPage uses it as its header, and each field has a getter and a setter.
 */
package com.torrelia.model2;

public class VideoInfo {
    String year;
    String status;
    String imdb;
    String genres;
    String description;

    public String getYear() {return year;}
    public void setYear(String year) {this.year = year;}
    public String getImdb() {return imdb;}
    public void setImdb(String imdb) {this.imdb = imdb;}
    public String getStatus() {return status;}
    public void setStatus(String status) {this.status = status;}
    public String getGenres() {return genres;}
    public void setGenres(String genres) {this.genres = genres;}
    public String getDescription() {return description;}
    public void setDescription(String description) {this.description = description;}
}
