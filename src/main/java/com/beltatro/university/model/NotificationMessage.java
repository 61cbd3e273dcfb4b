/*
 * Holds one notification message and moves it between Android components, either as a Parcel or
 * through Java serialization. The message id and the detailed flag are fixed at construction,
 * because neither has a setter. Setters fill in every other field afterwards. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, and CREATOR is how Android
 * rebuilds an instance from that stream. DeepLinking is a plain serializable holder of string ids,
 * attached to a message through setDeepLinking.
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class NotificationMessage implements Parcelable, Serializable {

    private static final long serialVersionUID = 6323999781749869252L;

    /**
     * Serializable as well because it is a field of the serializable outer class; a
     * non-serializable value there would make Java serialization of the message throw
     * NotSerializableException.
     */
    public static class DeepLinking implements Serializable {

        private static final long serialVersionUID = -411251007278341112L;

        private String didacticPeriodId, facultyId, courseId, courseYearId, curriculumId, teachingId;

        public DeepLinking() {
        }

        /**
         * Returns the value stored by setDidacticPeriodId; the class has no separate academic year
         * field.
         */
        public String getAcademicYearId() {
            return didacticPeriodId;
        }

        public void setDidacticPeriodId(String didacticPeriodId) {
            this.didacticPeriodId = didacticPeriodId;
        }

        public String getFacultyId() {
            return facultyId;
        }

        public void setFacultyId(String facultyId) {
            this.facultyId = facultyId;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getCourseYearId() {
            return courseYearId;
        }

        public void setCourseYearId(String courseYearId) {
            this.courseYearId = courseYearId;
        }

        public String getCurriculumId() {
            return curriculumId;
        }

        public void setCurriculumId(String curriculumId) {
            this.curriculumId = curriculumId;
        }

        public String getTeachingId() {
            return teachingId;
        }

        public void setTeachingId(String teachingId) {
            this.teachingId = teachingId;
        }
    }

    /**
     * Reads the same sequence writeToParcel writes: one string, two longs, five strings, two
     * booleans. Moving one string read would silently put, for example, the author into type.
     */
    protected NotificationMessage(Parcel in) {
        messageId = in.readString();
        // The dates travel as epoch milliseconds, so writeToParcel needs a non-null creation date,
        // because getTime() on a null date throws; a missing expiration travels as Long.MIN_VALUE.
        creationDate = new Date(in.readLong());
        long expiration = in.readLong();
        expirationDate = expiration == Long.MIN_VALUE ? null : new Date(expiration);
        title = in.readString();
        contents = in.readString();
        type = in.readString();
        author = in.readString();
        recipients = in.readString();
        // writeValue received an autoboxed primitive, so the value read back is a Boolean and
        // unboxing it into the primitive field succeeds.
        read = (Boolean) in.readValue(null);
        detailed = (Boolean) in.readValue(null);
    }

    /**
     * creationDate starts null here, and deepLinking, read and the text fields keep their defaults
     * until their setters run.
     */
    public NotificationMessage(String id, boolean detailed) {
        messageId = id;
        this.detailed = detailed;
    }

    public NotificationMessage(String id) {
        // Messages built this way report false from hasDetails.
        this(id, false);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeLong(creationDate.getTime());
        dest.writeLong(expirationDate != null ? expirationDate.getTime() : Long.MIN_VALUE);
        dest.writeString(title);
        dest.writeString(contents);
        dest.writeString(type);
        dest.writeString(author);
        dest.writeString(recipients);
        dest.writeValue(read);
        dest.writeValue(detailed);
    }

    /**
     * Android's Parcelable contract looks up a public static field named CREATOR; it rebuilds
     * instances through the protected Parcel constructor.
     */
    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            return new NotificationMessage(in);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };

    public String getMessageId() {
        return messageId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public DeepLinking getDeepLinking() {
        return deepLinking;
    }

    public void setDeepLinking(DeepLinking deepLinking) {
        this.deepLinking = deepLinking;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Returns the flag given at construction or read from a Parcel; nothing else changes it.
     */
    public boolean hasDetails() {
        return detailed;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    private final String messageId;
    private Date creationDate;
    private Date expirationDate;
    private String title;
    private String contents;
    private String type;
    private String author;
    private DeepLinking deepLinking;
    private boolean read;
    private boolean detailed = false;
    private String recipients;
}
