package com.calvofen.minime.migme;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit client that exchanges an OAuth authorization code for an access token at the mig.me
 * OAuth host.
 */
public class MIGOAuthClient {

	private static final String OAUTH_MIGME_TOKEN_URL = "https://oauth.mig.me";
	/**
	 * Service used to perform login.
	 */
	private UserLoginService userLoginService;

	/**
	 * Constructor that sets up the {@link RestAdapter} and the API interface
	 * objects.
	 */
	public MIGOAuthClient() {
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
				System.getProperty("minime.oauth_migme_token_url", OAUTH_MIGME_TOKEN_URL)).build();
		// Retrofit generates the implementation, and login runs asynchronously, with its result
		// passed to the Callback.
		userLoginService = restAdapter.create(UserLoginService.class);
	}

	public UserLoginService getUserLoginService() {
		return userLoginService;
	}

	/** Interface for the login API service. */
	public interface UserLoginService {
		/**
		 * Callback used by the API client in the
		 * {@link MIGOAuthClient#userLoginService} field. Performs a login.
		 */
		@POST("/oauth/token")
		void login(@Query("code") String code,
				@Query("client_id") String clientId,
				@Query("redirect_uri") String redirectUri,
				@Query("grant_type") String grantType, Callback<User> userCallback);
	}

	/**
	 * Model class used to extract the access token from the response body.
	 */
	public static class User {
		/**
		 * The field name must match the "access_token" key in the JSON response, because the
		 * default Gson converter maps keys by field name.
		 */
		public final String access_token;
		User(String accessToken) {
			this.access_token = accessToken;
		}
	}
}
