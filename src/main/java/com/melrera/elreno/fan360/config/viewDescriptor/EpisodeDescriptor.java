/*
 * Describes one audio episode row and moves it between components as a Parcelable. hasValidData
 * requires only an id and a stream URL, so an episode with no title or image still counts as
 * showable. writeToParcel writes the ViewDescriptor fields first and then the seven episode
 * fields, and the Parcel constructor reads them back in that exact order through CREATOR. equals
 * and hashCode extend the base comparison with every episode field, including the date.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import java.util.Objects;

/**
 * An audio episode (ViewType.EPISODE): title, show name, image, the stream URL, its duration
 * text, an HTML description and its date.
 */
public class EpisodeDescriptor extends ViewDescriptor{
    public String title;
    public String showName;
    public String imageUrl;
    public String episodeUrl;
    /**
     * Kept as text rather than a number.
     */
    public String duration;
    public String description;
    public EventDateWrapper date;

    public EpisodeDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        // id comes from ViewDescriptor; without episodeUrl there is no stream to play, so the row
        // counts as invalid.
        return id != null && episodeUrl != null;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||EpisodeDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        EpisodeDescriptor that = (EpisodeDescriptor) o;
        return Objects.equals(this.title,that.title)
                && Objects.equals(this.showName,that.showName)
                && Objects.equals(this.imageUrl,that.imageUrl)
                && Objects.equals(this.episodeUrl,that.episodeUrl)
                && Objects.equals(this.duration,that.duration)
                && Objects.equals(this.description,that.description)
                && Objects.equals(this.date,that.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.title,this.showName,this.imageUrl,this.episodeUrl,this.duration,this.description
                ,this.date);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // Base fields go first on both sides; moving the super call on only one side would
        // misalign every read that follows.
        super.writeToParcel(dest,flags);
        dest.writeString(this.title);
        dest.writeString(this.showName);
        dest.writeString(this.imageUrl);
        dest.writeString(this.episodeUrl);
        dest.writeString(this.duration);
        dest.writeString(this.description);
        // The date is nested as its own Parcelable and may be null.
        dest.writeParcelable(this.date,flags);
    }

    protected EpisodeDescriptor(Parcel in) {
        super(in);
        this.title = in.readString();
        this.showName = in.readString();
        this.imageUrl = in.readString();
        this.episodeUrl = in.readString();
        this.duration = in.readString();
        this.description = in.readString();
        // EventDateWrapper's class loader lets readParcelable find its CREATOR, and a null date
        // that was written comes back as null.
        this.date = in.readParcelable(EventDateWrapper.class.getClassLoader());
    }

    public static final Creator<EpisodeDescriptor> CREATOR = new Creator<EpisodeDescriptor>(){
        @Override
        public EpisodeDescriptor createFromParcel(Parcel source) {
            return new EpisodeDescriptor(source);
        }

        @Override
        public EpisodeDescriptor[] newArray(int size) {
            return new EpisodeDescriptor[size];
        }
    };
}
