/*
 * Declares the shop API's Retrofit endpoints as paths relative to the client's base URL. They
 * cover OAuth tokens, profile and password, device registration, orders and notifications. Each
 * method returns a Call, which the caller runs with execute on the current thread or with enqueue
 * in the background. Bodies are converted to and from the declared types by the converter of the
 * Retrofit instance that creates the interface, which for ApiAccountClient is Gson.
 */
package com.norvivo.taho.shipper.api;

import com.norvivo.taho.shipper.body.ClientTokenBody;
import com.norvivo.taho.shipper.body.DeviceBody;
import com.norvivo.taho.shipper.body.ForgotPasswordBody;
import com.norvivo.taho.shipper.body.HistoryFilterBody;
import com.norvivo.taho.shipper.body.LocationBody;
import com.norvivo.taho.shipper.body.LoginBody;
import com.norvivo.taho.shipper.body.NewPasswordBody;
import com.norvivo.taho.shipper.body.OtpBody;
import com.norvivo.taho.shipper.body.OtpPasswordBody;
import com.norvivo.taho.shipper.body.RegisterBody;
import com.norvivo.taho.shipper.body.RejectBody;
import com.norvivo.taho.shipper.body.TokenBody;
import com.norvivo.taho.shipper.body.UnregisterDeviceBody;
import com.norvivo.taho.shipper.model.Credential;
import com.norvivo.taho.shipper.model.OrderItem;
import com.norvivo.taho.shipper.model.User;
import com.norvivo.taho.shipper.respone.GenOrderRespone;
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.respone.NotificationRespone;
import com.norvivo.taho.shipper.respone.OrderListResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiInterface {

	//oauth
	@POST("oauth/token")
	Call<Credential> getClientToken(@Body ClientTokenBody bodyRequest);

	/**
	 * The three token calls share oauth/token and differ only in the body sent; ApiAccountClient
	 * sends getRefreshToken a TokenBody with grant type refresh_token.
	 */
	@POST("oauth/token")
	Call<Credential> getAccessToken(@Body LoginBody loginBody);

	@POST("oauth/token")
	Call<Credential> getRefreshToken(@Body TokenBody tokenBody);

	//user

	@GET("shop/profile")
	Call<User> getProfile();

	/**
	 * Both edit calls post multipart form data to the same path; this one sends a file part next
	 * to the name, and the next sends the name alone.
	 */
	@Multipart
	@POST("shop/profile/edit")
	Call<MessageRespone> editProfileWithImage(@Part("name") RequestBody name, @Part MultipartBody.Part requestFile);

	@Multipart
	@POST("shop/profile/edit")
	Call<MessageRespone> editProfile(@Part("name") RequestBody name);

	@POST("user/forgot-password")
	Call<MessageRespone> forgotPassword(@Body ForgotPasswordBody passwordBody);

	@POST("user/forgot-password")
	Call<MessageRespone> register(@Body ForgotPasswordBody passwordBody);

	@POST("user/otp")
	Call<MessageRespone> otpActive(@Body OtpBody optBody);

	@POST("user/reset-password")
	Call<MessageRespone> resetPassword(@Body OtpPasswordBody passwordBody);

	@POST("user/profile/password")
	Call<MessageRespone> changePassword(@Body NewPasswordBody newPasswordBody);

	@POST("user/register")
	Call<MessageRespone> registerAccount(@Body RegisterBody registerBody);

	//Device
	@POST("device/register")
	Call<MessageRespone> registerDevice(@Body DeviceBody deviceBody);

	@POST("device/unregister")
	Call<MessageRespone> unregisterDevice(@Body UnregisterDeviceBody unregisterDeviceBody);

	//Gen Order
	@POST("shop/order/gen")
	Call<GenOrderRespone> genOrder(@Body LocationBody location);

	//Order
	@POST("shop/orders")
	Call<OrderListResponse> getAllOrders(@Body HistoryFilterBody filterBody);

	/**
	 * The id is put into the path, so acceptOrder(42) requests shop/order/accept/42. Accept,
	 * deliver and complete use GET with no body, while reject posts a RejectBody.
	 */
	@GET("shop/order/accept/{id}")
	Call<MessageRespone> acceptOrder(@Path("id") int id);

	@GET("shop/order/deliver/{id}")
	Call<MessageRespone> startOrderDeliver(@Path("id") int id);


	@GET("shop/order/complete/{id}")
	Call<MessageRespone> completeOrder(@Path("id") int id);

	@POST("shop/order/reject/{id}")
	Call<MessageRespone> rejectOrder(@Path("id") int id, @Body RejectBody rejectBody);

	@GET("shop/order/detail/{id}")
	Call<OrderItem> getOrderDetail(@Path("id") int id);

	@GET("shop/order/process/{id}")
	Call<OrderItem> getOrderProcess(@Path("id") int id);

	//Notifications
	@GET("shop/notifications")
	Call<NotificationRespone> notifications();

	/**
	 * Notification ids are strings, unlike order ids; reading and deleting use the same path, with
	 * GET and DELETE.
	 */
	@GET("shop/notification/{id}")
	Call<NotificationRespone> notificationRead(@Path("id") String id);

	@DELETE("shop/notification/{id}")
	Call<NotificationRespone> notificationDelete(@Path("id") String id);
}
