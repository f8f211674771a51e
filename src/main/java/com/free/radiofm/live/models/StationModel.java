/*
 * Represents one radio station: three categories, an internal id, a name, a stream URL, an image
 * URL, a favourite flag, a channel number and a timestamp. Fields are filled either from a JSON
 * object through converJsonToObject or from a Parcel. The class also implements the playlist
 * library's item interface, so the player reads the title, media URL and artwork straight from it.
 * A static list, reached through getListChanel, holds stations shared across the whole process.
 */
package com.free.radiofm.live.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.devbrackets.android.playlistcore.api.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StationModel implements PlaylistItem, Parcelable {
    private String categorie1;
    private String categorie2;
    private String categorie3;
    private String id_interne;
    private String nom;
    private String url;
    private String url_image;
    private String favourite;
    private int id_channel;
    private long timeRecently;

    public String getCategorie1() {
        return categorie1;
    }

    public void setCategorie1(String categorie1) {
        this.categorie1 = categorie1;
    }

    public String getCategorie2() {
        return categorie2;
    }

    public void setCategorie2(String categorie2) {
        this.categorie2 = categorie2;
    }

    public String getCategorie3() {
        return categorie3;
    }

    public void setCategorie3(String categorie3) {
        this.categorie3 = categorie3;
    }

    public String getId_interne() {
        return id_interne;
    }

    public void setId_interne(String id_interne) {
        this.id_interne = id_interne;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_image() {
        return url_image;
    }

    public void setUrl_image(String url_image) {
        this.url_image = url_image;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public int getId_channel() {
        return id_channel;
    }

    public void setId_channel(int id_channel) {
        this.id_channel = id_channel;
    }

    public long getTimeRecently() {
        return timeRecently;
    }

    public void setTimeRecently(long timeRecently) {
        this.timeRecently = timeRecently;
    }

    public StationModel(){

    }

    /**
     * A null argument changes nothing and leaves the previous values in place. optString gives an
     * empty string for a missing key, except FAVOURITE, which falls back to "-1", so a record
     * without that key gets favourite "-1". id_channel and timeRecently are not read here and keep
     * their current values.
     */
    public void converJsonToObject(JSONObject jsonObject){
        if(jsonObject != null){
            this.categorie1 = jsonObject.optString("CATEGORIE1");
            this.categorie2 = jsonObject.optString("CATEGORIE2");
            this.categorie3 = jsonObject.optString("CATEGORIE3");
            this.id_interne= jsonObject.optString("ID_INTERNE");
            this.nom = jsonObject.optString("NOM");
            this.url = jsonObject.optString("URL");
            this.url_image = jsonObject.optString("URL_IMAGE");
            this.favourite = jsonObject.optString("FAVOURITE", "-1");
        }
    }


    @Override
    public long getId() {
        // Returns 0 for every station, whatever its fields hold.
        return 0;
    }

    @Override
    public String getMediaUrl() {
        return url;
    }

    @Override
    public boolean getDownloaded() {
        // No station is ever reported as downloaded or given a local URI, so only the stream URL
        // from getMediaUrl is offered for playback.
        return false;
    }

    @Override
    public String getDownloadedMediaUri() {
        return null;
    }

    @Override
    public int getMediaType() {
        return 1;
    }

    @Override
    public String getThumbnailUrl() {
        // The thumbnail and the artwork both come from the single image URL.
        return url_image;
    }

    @Override
    public String getArtworkUrl() {
        return url_image;
    }

    @Override
    public String getTitle() {
        return nom;
    }

    @Override
    public String getAlbum() {
        // Album and artist map to the first and second category, so the player shows categories in
        // those slots, and categorie3 is not exposed here.
        return categorie1;
    }

    @Override
    public String getArtist() {
        return categorie2;
    }

    /**
     * This list is public and static: one list is shared by all instances, it starts empty, and
     * any code can reassign it.
     */
    public static List<StationModel> listChanel = new ArrayList<>();

    public static List<StationModel> getListChanel() {

        return listChanel;
    }

    /**
     * An instance method that reassigns the static list, so the change is seen through every
     * instance and through getListChanel. The passed list is stored as is, not copied.
     */
    public void setListChanel(ArrayList<StationModel> mData) {
        this.listChanel = mData;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: eight strings, then the int, then
     * the long. Adding or reordering a field means changing both methods together, or values land
     * in the wrong fields.
     */
    protected StationModel(Parcel in) {
        categorie1 = in.readString();
        categorie2 = in.readString();
        categorie3 = in.readString();
        id_interne = in.readString();
        nom = in.readString();
        url = in.readString();
        url_image = in.readString();
        favourite = in.readString();
        id_channel = in.readInt();
        timeRecently = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categorie1);
        dest.writeString(categorie2);
        dest.writeString(categorie3);
        dest.writeString(id_interne);
        dest.writeString(nom);
        dest.writeString(url);
        dest.writeString(url_image);
        dest.writeString(favourite);
        dest.writeInt(id_channel);
        dest.writeLong(timeRecently);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the platform rebuild StationModel objects from a Parcel, for example when stations
     * travel inside an Intent or Bundle.
     */
    public static final Creator<StationModel> CREATOR = new Creator<StationModel>() {
        @Override
        public StationModel createFromParcel(Parcel in) {
            return new StationModel(in);
        }

        @Override
        public StationModel[] newArray(int size) {
            return new StationModel[size];
        }
    };
}
