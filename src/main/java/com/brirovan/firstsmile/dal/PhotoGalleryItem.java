/*
 * Holds one gallery entry as plain strings: identifiers, path, caption, date, counts, per-action
 * permission flags, privacy, type, video link, album and uploader. The single constructor fills
 * every field through its setters, and each field then has a getter named after it without a "get"
 * prefix, plus a matching setter. Because every value, including counts and flags, is a String,
 * callers compare or parse the text themselves, and the object serializes with all its fields.
 */
package com.brirovan.firstsmile.dal;

import java.io.Serializable;

public class PhotoGalleryItem implements Serializable {
    /**
     * These initial values never survive construction, since the only constructor calls a setter
     * for each of the 22 fields; a null argument is stored as null.
     */
    private String _phototag = "";
    private String _photoid = "";
    private String _photopath = "";
    private String _photodate = "";
    private String _photocaption = "";
    private String _photolovecount = "";
    private String _loved = "0";
    private String _photocommentcount = "";
    private String _hasaccessedit = "0";
    private String _hasaccessdelete = "0";
    private String _hasaccesspublic = "0";
    private String _hasaccessshare = "0";
    private String _hasaccessprivate = "0";
    private String _hasaccessdownload = "0";
    private String _hasaccesseditdate = "0";
    private String _hasaccessremovetag = "0";
    private String _hasaccessedittag = "0";
    private String _isprivate = "0";
    private String _phototype = "";
    private String _videolink = "";
    private String _albumname = "";
    private String _photouploader="";

    /**
     * Arguments are positional and all Strings, and their order differs from the field order, so a
     * swap compiles silently. For example, the 11th argument, hasaccessprivte, goes to
     * _hasaccessprivate while the 12th, isPrivate, goes to _isprivate, and the 13th is the tag
     * even though _phototag is declared first.
     */
    public PhotoGalleryItem(String id, String path, String caption, String pDate
            , String lovecount, String commentcount, String hasaccessedit, String hasaccessdelete
            , String hasaccesspublic, String hasaccessshare, String hasaccessprivte, String isPrivate, String tag, String loved
            , String photoType, String videolink, String albumname, String hasaccessdownload, String hasaccesseditdate
            , String hasaccessremovetag, String hasaccessedittag, String photouploader) {
        setPhotoID(id);
        setPhotoPath(path);
        setPhotoCaption(caption);
        setPhotoDate(pDate);
        setPhotoLoveCount(lovecount);
        setPhotoCommentCount(commentcount);
        setHasAccessEdit(hasaccessedit);
        setHasAccessDelete(hasaccessdelete);
        setIsPrivate(isPrivate);
        setHasAccessPublishPublic(hasaccesspublic);
        setHasAccessShare(hasaccessshare);
        setHasAccessPrivate(hasaccessprivte);
        setPhotoTag(tag);
        setLoved(loved);
        setPhotoType(photoType);
        setVideoLink(videolink);
        setAlbumName(albumname);
        setHasAccessDownload(hasaccessdownload);
        setHasAccessEditDate(hasaccesseditdate);
        setHasAccessRemoveTag(hasaccessremovetag);
        setHasAccessEditTag(hasaccessedittag);
        setPhotoUploader(photouploader);
    }

    public String PhotoTag() {
        return _phototag;
    }

    public void setPhotoTag(String param) {
        this._phototag = param;
    }

    public String PhotoID() {
        return _photoid;
    }

    public void setPhotoID(String param) {
        this._photoid = param;
    }

    public String PhotoPath() {
        return _photopath;
    }

    public void setPhotoPath(String param) {
        this._photopath = param;
    }

    public String PhotoDate() {
        return _photodate;
    }

    public void setPhotoDate(String param) {
        this._photodate = param;
    }

    public String PhotoCaption() {
        return _photocaption;
    }

    public void setPhotoCaption(String param) {
        this._photocaption = param;
    }

    public String PhotoLoveCount() {
        return _photolovecount;
    }

    public void setPhotoLoveCount(String param) {
        this._photolovecount = param;
    }

    /**
     * Returns the flag text as given; it is kept apart from the love count and neither updates the
     * other.
     */
    public String Loved() {
        return _loved;
    }

    public void setLoved(String param) {
        this._loved = param;
    }

    public String PhotoCommentCount() {
        return _photocommentcount;
    }

    public void setPhotoCommentCount(String param) {
        this._photocommentcount = param;
    }

    public String HasAccessEdit() {
        return _hasaccessedit;
    }

    public void setHasAccessEdit(String param) {
        this._hasaccessedit = param;
    }

    public String HasAccessDelete() {
        return _hasaccessdelete;
    }

    public void setHasAccessDelete(String param) {
        this._hasaccessdelete = param;
    }

    /**
     * Backed by _hasaccesspublic; the getter and setter names say PublishPublic but the field does
     * not.
     */
    public String HasAccessPublishPublic() {
        return _hasaccesspublic;
    }

    public void setHasAccessPublishPublic(String param) {
        this._hasaccesspublic = param;
    }

    public String HasAccessShare() {
        return _hasaccessshare;
    }

    public void setHasAccessShare(String param) {
        this._hasaccessshare = param;
    }

    /**
     * A permission flag stored separately from isPrivate(); setting one never changes the other.
     */
    public String HasAccessPrivate() {
        return _hasaccessprivate;
    }

    public void setHasAccessPrivate(String param) {
        this._hasaccessprivate = param;
    }

    public String HasAccessDownload() {
        return _hasaccessdownload;
    }

    public void setHasAccessDownload(String param) {
        this._hasaccessdownload = param;
    }

    public String HasAccessEditDate() {
        return _hasaccesseditdate;
    }

    public void setHasAccessEditDate(String param) {
        this._hasaccesseditdate = param;
    }

    public String HasAccessRemoveTag() {
        return _hasaccessremovetag;
    }

    public void setHasAccessRemoveTag(String param) {
        this._hasaccessremovetag = param;
    }

    public String HasAccessEditTag() {
        return _hasaccessedittag;
    }

    public void setHasAccessEditTag(String param) {
        this._hasaccessedittag = param;
    }

    /**
     * Despite the is prefix this returns the stored text, not a boolean, so callers must compare
     * strings.
     */
    public String isPrivate() {
        return _isprivate;
    }

    public void setIsPrivate(String param) {
        this._isprivate = param;
    }

    public String PhotoType() {
        return _phototype;
    }

    public void setPhotoType(String param) {
        this._phototype = param;
    }

    public String VideoLink() {
        return _videolink;
    }

    public void setVideoLink(String param) {
        this._videolink = param;
    }

    public String AlbumName() {
        return _albumname;
    }

    public void setAlbumName(String param) {
        this._albumname = param;
    }

    /**
     * Filled from the constructor's last argument.
     */
    public String PhotoUploader(){return _photouploader;}

    public void setPhotoUploader(String param){this._photouploader = param;}
}
