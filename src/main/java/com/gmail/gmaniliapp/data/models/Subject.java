/*
 * A Parcelable holder for one subject name, the key that App uses in materia_eval's Nombre column
 * and in evaluacion's EstaEn column. The parcel carries only that name: writeToParcel writes it,
 * and the Parcel constructor reads it back through CREATOR, in the same order.
 */
package com.gmail.gmaniliapp.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject with evaluations (table materia_eval), identified by its name.
 */
public class Subject implements Parcelable {

    private String name;

    public Subject(String name) {
        this.name = name;
    }

    protected Subject(Parcel in) {
        name = in.readString();
    }

    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors among the contents, so there are no flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
