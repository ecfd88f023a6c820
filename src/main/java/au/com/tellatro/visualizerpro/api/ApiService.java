package au.com.tellatro.visualizerpro.api;

import au.com.tellatro.visualizerpro.model.CategoryListModel;
import au.com.tellatro.visualizerpro.model.EditEmailAddressModel;
import au.com.tellatro.visualizerpro.model.EditFullNameModel;
import au.com.tellatro.visualizerpro.model.GetActionEditModel;
import au.com.tellatro.visualizerpro.model.GetActionListModel;
import au.com.tellatro.visualizerpro.model.GoalListModel;
import au.com.tellatro.visualizerpro.model.MotivationModel;
import au.com.tellatro.visualizerpro.model.SetActionModel;
import au.com.tellatro.visualizerpro.model.SuccessAudio;
import au.com.tellatro.visualizerpro.model.SuccessLogin;
import au.com.tellatro.visualizerpro.model.SuccessModel;
import au.com.tellatro.visualizerpro.model.SuccessRegistration;
import au.com.tellatro.visualizerpro.model.UpgradeAccountModel;
import au.com.tellatro.visualizerpro.model.UserGoalListModel;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The backend's calls. Every post goes to one endpoint, which dispatches on the "action" field
 * of the map; the maps of strings are form posts and the maps of RequestBody are multipart.
 */
public interface ApiService {

    String API = "VisualizerAPI/api.php";

    @FormUrlEncoded
    @POST(API)
    Observable<SuccessLogin> getLoginResponse(@FieldMap Map<String, String> map);

    /**
     * sendConfirmation and checkConfirmation; the callers read "status" and "message" from the
     * raw body.
     */
    @FormUrlEncoded
    @POST(API)
    Observable<ResponseBody> checkIfEmailConfirmed(@FieldMap Map<String, String> map);

    @Multipart
    @POST(API)
    Observable<SuccessRegistration> registrationResponse(@PartMap Map<String, RequestBody> map);

    /**
     * The callers pass the photo as a bare RequestBody, so the part's name and file name are
     * written into the annotation.
     */
    @Multipart
    @POST(API)
    Observable<SuccessRegistration> registrationResponse(@PartMap Map<String, RequestBody> map,
                                                         @Part("image\"; filename=\"avatar.jpg") RequestBody image);

    @GET
    Observable<ResponseBody> getImage(@Url String url);

    @FormUrlEncoded
    @POST(API)
    Observable<CategoryListModel> getCategoryList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<UserGoalListModel> getUserGoalResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<GoalListModel> getGoalDetailResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<SuccessRegistration> getGoalDeleteResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<GetActionListModel> getUserActionResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<SetActionModel> getActionSubmitResponse(@FieldMap Map<String, String> map);

    /**
     * deleteActionAndroid and setActionDoneAndroid.
     */
    @FormUrlEncoded
    @POST(API)
    Observable<SuccessModel> getActionResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<GetActionEditModel> getEditActionResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<SuccessModel> getEditActionSubmitResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<MotivationModel> getMotivationResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<EditEmailAddressModel> getEmailAddress(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<EditFullNameModel> getFullName(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<UpgradeAccountModel> getAcccountUpgradeResponse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(API)
    Observable<SuccessModel> getForgotPasswordResponse(@FieldMap Map<String, String> map);

    /**
     * The goal with its two files, as parts named "record" and "music".
     */
    @Multipart
    @POST(API)
    Observable<SuccessAudio> getGoalAudioResponse(@PartMap Map<String, RequestBody> map,
                                                  @Part MultipartBody.Part record,
                                                  @Part MultipartBody.Part music);

    @FormUrlEncoded
    @POST(API)
    Observable<SuccessModel> getAddCategoryResponse(@FieldMap Map<String, String> map);

    /**
     * The photo as a part named "image"; the reply carries the new avatar name.
     */
    @Multipart
    @POST(API)
    Observable<SuccessLogin> getProfilePhotoResponse(@PartMap Map<String, RequestBody> map,
                                                     @Part MultipartBody.Part image);
}
