/*
 * Gson model of the login reply, with snake_case keys mapped to camelCase fields by the
 * annotations. Gson uses the same names when writing, so stored JSON keeps the snake_case keys and
 * reads back into this class. All values are Strings, and a key missing from the reply leaves its
 * field null.
 */
package au.com.tellatro.visualizerpro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login reply. LoginActivity stores it as JSON and NavigationActivity reads it back; the
 * profile photo upload answers with the same shape (messageId and the new avatar name).
 */
public class SuccessLogin {

    @SerializedName("messageId")
    @Expose
    private String messageId;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Renaming this field is harmless to parsing; changing the annotation breaks reading of both
     * replies and JSON already stored.
     */
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Kept as text exactly as sent; compare with equals.
     */
    @SerializedName("user_type")
    @Expose
    private String userType;
    /**
     * Null when the reply carries no avatar key, so check before building an image path from it.
     */
    @SerializedName("avatar")
    @Expose
    private String avatar;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
