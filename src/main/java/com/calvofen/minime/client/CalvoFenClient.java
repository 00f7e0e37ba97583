/*
 * Builds Retrofit service proxies for the server whose base URL LBUtil.getIP returns. The
 * form-encoded login yields an auth token, and the multipart photo upload yields the photo's new
 * URL. Both services come from one RestAdapter made in the constructor, so the endpoint is read
 * once and a later change of the setting needs a new client.
 */
package com.calvofen.minime.client;

import android.content.Context;

import com.calvofen.minime.util.LBUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * Retrofit client of the CalvoFen API at LBUtil.getIP: login and the profile photo.
 */
public class CalvoFenClient {

	/**
	 * Service used to perform login.
	 */
	private LoginService loginService;
	/**
	 * Service used to update the profile photo.
	 */
	private ProfilePhotoService profilePhotoService;

	/**
	 * Constructor that sets up the {@link RestAdapter} and the API interface
	 * objects.
	 */
	public CalvoFenClient(Context context) {
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
				LBUtil.getIP(context)).build();
		loginService = restAdapter.create(LoginService.class);
		profilePhotoService = restAdapter.create(ProfilePhotoService.class);
	}

	public LoginService getLoginService() {
		return loginService;
	}

	public ProfilePhotoService getProfilePhotoService() {
		return profilePhotoService;
	}

	/** Interface for the login API service. */
	public interface LoginService {
		/**
		 * Email and password go as form fields; the auth_token key of the reply fills User.
		 */
		@FormUrlEncoded
		@POST("/login")
		void login(@Field("email") String email, @Field("password") String password,
				Callback<User> userCallback);
	}

	/** Interface for the profile photo API service. */
	public interface ProfilePhotoService {
		/**
		 * The token is sent as the raw Authorization header value and the photo as a multipart
		 * part named photo.
		 */
		@Multipart
		@POST("/profile/photo")
		void updateProfilePhoto(@Header("Authorization") String authToken,
				@Part("photo") TypedFile photo, Callback<UpdatedPhotoUrl> photoCallback);
	}

	/**
	 * Model class used to extract the auth token from the login response body.
	 */
	public static class User {
		/**
		 * Named to match the reply's key, since Retrofit's default Gson converter maps fields by
		 * name.
		 */
		public final String auth_token;
		User(String authToken) {
			this.auth_token = authToken;
		}
	}

	/**
	 * Model class used to extract the new photo's URL from the response body.
	 */
	public static class UpdatedPhotoUrl {
		public final String url;
		UpdatedPhotoUrl(String url) {
			this.url = url;
		}
	}
}
