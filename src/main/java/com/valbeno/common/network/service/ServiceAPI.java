/*
 * Declares every HTTP endpoint the client calls as a Retrofit interface, which Retrofit's create
 * turns into an implementation whose methods each return an unexecuted Call. Each path comes from
 * a ServicePath constant and is resolved against the Retrofit base URL. @Path arguments fill the
 * braces, @Query arguments go to the query string, @Field arguments form a URL-encoded body, and
 * @Body objects are serialized by the configured converter. Most replies arrive as ServiceResponse
 * or, for searches, SearchServiceResponse, while the vitrine calls return VitrinModel directly. A
 * Call runs once, through execute or enqueue, and must be cloned to repeat.
 */
package com.valbeno.common.network.service;

import com.valbeno.common.network.request.AccountDTO;
import com.valbeno.common.network.request.AdInfoDTO;
import com.valbeno.common.network.request.ChatMsgDTO;
import com.valbeno.common.network.request.CommentDTO;
import com.valbeno.common.network.request.ProfileDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.request.TicketDTO;
import com.valbeno.common.network.response.AccountModel;
import com.valbeno.common.network.response.AdInfoResponse;
import com.valbeno.common.network.response.AppUpdateModel;
import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.common.network.response.ChatMsgModel;
import com.valbeno.common.network.response.CityModel;
import com.valbeno.common.network.response.CommentModel;
import com.valbeno.common.network.response.DashboardModel;
import com.valbeno.common.network.response.GoodStock;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.response.MyLocationModel;
import com.valbeno.common.network.response.ProvinceModel;
import com.valbeno.common.network.response.SeenResponse;
import com.valbeno.common.network.response.SettlementModel;
import com.valbeno.common.network.response.ShopAccountMarketingModel;
import com.valbeno.common.network.response.ShopAccountProfileModel;
import com.valbeno.common.network.response.TeamModel;
import com.valbeno.common.network.response.TicketChatMsgModel;
import com.valbeno.common.network.response.TicketModel;
import com.valbeno.common.network.response.VitrinModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ServiceAPI {

    @FormUrlEncoded
    @POST(ServicePath.LOGIN)
    Call<ServiceResponse<String>> login(@Field("username") String mobile, @Field("password") String password, @Field("fcmToken") String token);

    @FormUrlEncoded
    @POST(ServicePath.CHANGE_PASSWORD)
    Call<ServiceResponse<Void>> changePassword(@Field("currentPassword") String currentPassword, @Field("newPassword") String newPassword);

    @GET(ServicePath.DEFAULT_NODE_CODE)
    Call<ServiceResponse<String>> getDefaultNodeCodeMsg();

    @POST(ServicePath.LOGOUT)
    Call<ServiceResponse<Void>> logout();

    @GET(ServicePath.WELCOME)
    Call<ServiceResponse<String>> welcome();

    @POST(ServicePath.CATEGORY_SEARCH)
    Call<SearchServiceResponse<CategoryModel>> categorySearch(@Body SearchDTO searchDTO);

    /**
     * Both arguments replace the braces in CHECK_APP_UPDATE, so applicationId "x" with versionCode
     * 12 requests item/check-app-update/x/12; a null value for either fails when the request is
     * built.
     */
    @GET(ServicePath.CHECK_APP_UPDATE)
    Call<ServiceResponse<AppUpdateModel>> checkAppUpdate(@Path("applicationId") String applicationId, @Path("versionCode") Integer versionCode);

    /**
     * lat and lng are doubles here and in getProvinceVitrin but Strings in getVitrin, where a null
     * String is left out of the query while a double is always sent.
     */
    @GET(ServicePath.GET_CITY_VITRIN)
    Call<VitrinModel> getCityVitrin(@Query("lat") double lat, @Query("lng") double lng
            , @Query("market") String market, @Query("version") String version
            , @Query("os") String os);

    @GET(ServicePath.GET_PROVINCE_VITRIN)
    Call<VitrinModel> getProvinceVitrin(@Query("lat") double lat, @Query("lng") double lng
            , @Query("market") String market, @Query("version") String version
            , @Query("os") String os);

    /**
     * parentId fills the single placeholder of GET_VITRIN and must not be null; the remaining
     * arguments go to the query string.
     */
    @GET(ServicePath.GET_VITRIN)
    Call<VitrinModel> getVitrin(@Path("parentId") String parentId
            , @Query("lat") String lat, @Query("lng") String lng
            , @Query("market") String market, @Query("version") String version
            , @Query("os") String os);

    @POST(ServicePath.CITY_SEARCH)
    Call<SearchServiceResponse<CityModel>> getCities(@Body SearchDTO searchDTO);

    @GET(ServicePath.GET_MY_CITY)
    Call<ServiceResponse<MyLocationModel>> getMyCity(@Query("lat") double lat, @Query("lng") double lng);


    @POST(ServicePath.PROVINCE_SEARCH)
    Call<SearchServiceResponse<ProvinceModel>> getProvinces(@Body SearchDTO searchDTO);

    @POST(ServicePath.ACCOUNT_UPDATE_MY_PROFILE)
    Call<ServiceResponse<AccountModel>> accountUpdateMyProfile(@Body ProfileDTO profileDTO);


    @GET(ServicePath.GET_MY_INFORMATION)
    Call<ServiceResponse<AccountModel>> getMyInformation();

    /**
     * Both names travel as query parameters on a GET, so they are URL-encoded into the request
     * line rather than sent in a body.
     */
    @GET(ServicePath.CHECK_NAME_VALID)
    Call<ServiceResponse<Boolean>> checkName(@Query("firstname") String firstname, @Query("lastname") String lastname);

    @POST(ServicePath.ACCOUNT_REGISTER_CUSTOMER)
    Call<ServiceResponse<String>> accountRegisterCustomer(@Body AccountDTO accountDTO);

    @GET(ServicePath.ITEM)
    Call<ServiceResponse<ItemModel>> item(@Path("code") String code);

    @GET(ServicePath.GET_SAFIR_CODE)
    Call<ServiceResponse<String>> getSafirCode(@Path("city") String city);


    @GET(ServicePath.GET_FILE_PATH)
    Call<ServiceResponse<String>> getFilePath(@Path("id") String id);


    @GET(ServicePath.GOOD_ALERT)
    Call<ServiceResponse<Boolean>> goodAlert(@Path("id") String id);

    /**
     * Like the other search calls, this posts a SearchDTO as the body and gets a
     * SearchServiceResponse page back.
     */
    @POST(ServicePath.ARCHIEVE)
    Call<SearchServiceResponse<ItemModel>> getArchieve(@Body SearchDTO searchDTO);

    @POST(ServicePath.SAVE_COMMENT)
    Call<ServiceResponse<CommentModel>> saveComment(@Body CommentDTO commentaryDTO);

    @POST(ServicePath.SEARCH_COMMENT)
    Call<SearchServiceResponse<CommentModel>> searchComment(@Body SearchDTO searchDTO);

    /**
     * Any of the six values passed as null is dropped from the query string rather than sent
     * empty.
     */
    @GET(ServicePath.GET_TOKEN)
    Call<ServiceResponse<String>> getToken(@Query("url") String url, @Query("item") String item, @Query("goods") String goods, @Query("lat") String lat, @Query("lng") String lng, @Query("mobileId") String mobileId);

    @GET(ServicePath.GOOD_STOCK)
    Call<ServiceResponse<GoodStock>> getGoodStock(@Path("id") String id);


    @POST(ServicePath.SEEN_REPORT)
    Call<ServiceResponse<SeenResponse>> getSeenReport(@Body AdInfoDTO adInfoDTO);

    @GET(ServicePath.GET_TICKET)
    Call<ServiceResponse<TicketModel>> getTicket(@Path("id") String id);

    @POST(ServicePath.NEW_TICKET)
    Call<ServiceResponse<TicketModel>> newTicket(@Body TicketDTO ticketDTO);

    @POST(ServicePath.TICKET_SEARCH)
    Call<SearchServiceResponse<TicketModel>> ticketSearch(@Body SearchDTO searchDTO);

    /**
     * The method argument is named id, but its annotation binds it to the ticketId placeholder,
     * which is what CLOSE_TICKET contains.
     */
    @GET(ServicePath.CLOSE_TICKET)
    Call<ServiceResponse<Void>> closeTicket(@Path("ticketId") String id);

    @POST(ServicePath.NEW_TICKET_MESSAGE)
    Call<ServiceResponse<TicketChatMsgModel>> newTicketMessage(@Body ChatMsgDTO ticketChatMsgDTO);

    /**
     * Unlike the search calls, this returns the messages as the plain data list of a
     * ServiceResponse, with no pagination.
     */
    @GET(ServicePath.GET_TICKET_MESSAGES)
    Call<ServiceResponse<ArrayList<TicketChatMsgModel>>> getTicketMessages(@Path("ticketId") String id);

    @POST(ServicePath.CHAT_SEARCH)
    Call<SearchServiceResponse<ChatMsgModel>> getChatMessages(@Body SearchDTO searchDTO);

    @POST(ServicePath.SET_AD_INFO)
    Call<ServiceResponse<AdInfoResponse>> setAdInfo(@Body AdInfoDTO adInfoDTO);

    @GET(ServicePath.ACCOUNT_ACTIVE)
    Call<ServiceResponse<Boolean>> accountActive(@Path("activationCode") String activationCode, @Path("sessionID") String sessionID);

    /**
     * All three arguments are path segments filled by name into ACCOUNT_SET_INITIAL_PASSWORD, so
     * none of them may be null.
     */
    @GET(ServicePath.ACCOUNT_SET_INITIAL_PASSWORD)
    Call<ServiceResponse<Boolean>> accountSetInitialPassword(@Path("activationCode") String activationCode, @Path("sessionID") String sessionID, @Path("newPassword") String newPassword);

    @POST(ServicePath.FINANCIAL_GET_SATTLEMENT_LIST)
    Call<SearchServiceResponse<SettlementModel>> financialGetSettlementList(@Body SearchDTO searchDTO);

    @GET(ServicePath.ACCOUNT_RENEW_ACTIVATION_CODE)
    Call<ServiceResponse<String>> accountRenewActivationCode(@Path("cellPhone") String cellPhone);

    @GET(ServicePath.FORGOT_PASSWORD)
    Call<ServiceResponse<String>> forgotPassword(@Path("cellPhone") String cellPhone);

    @GET(ServicePath.ACCOUNT_GET_MY_DASHBOARD)
    Call<ServiceResponse<DashboardModel>> accountGetMyDashboard();

    /**
     * Takes no arguments and returns no data, so the outcome shows only in the status and errors
     * of the ServiceResponse.
     */
    @GET(ServicePath.FINANCIAL_REQUEST_PORCENTAGE_SETTLEMENT)
    Call<ServiceResponse<Void>> financialRequestPorcentageSettlement();

    @GET(ServicePath.FINANCIAL_GET_BANK_ACCOUNT)
    Call<ServiceResponse<ShopAccountProfileModel>> financialGetBankAccount();

    /**
     * The three values go in the query string, not the body, and the Content-Type header is added
     * to the request as declared.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(ServicePath.FINANCIAL_SET_BANK_ACCOUNT)
    Call<ServiceResponse<Void>> financialSetBankAccount(@Query("shabaNumber") String shabaNumber, @Query("cardNumber") String cardNumber, @Query("bank") String bank);

    /**
     * Returns the figures of ShopAccountMarketingModel, whose fields are all ints with no null
     * state.
     */
    @GET(ServicePath.FINANCIAL_GET_MY_DIRECT_INCOME)
    Call<ServiceResponse<ShopAccountMarketingModel>> financialGetMyDirectIncome();

    /**
     * Returns one TeamModel holding the parent details and its member list.
     */
    @GET(ServicePath.ACCOUNT_GET_MY_TEAM_INFO)
    Call<ServiceResponse<TeamModel>> accountGetMyTeamInfo();

}
