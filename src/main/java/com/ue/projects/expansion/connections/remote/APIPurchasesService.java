/*
 * Retrofit interface for the purchases API with three POST calls, each sending its request object
 * as a JSON body. The leading slash makes each path resolve from the host root of the base URL,
 * and registration returns the raw body.
 */
package com.ue.projects.expansion.connections.remote;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIPurchasesService {

    @POST("/oauth2/authorizes.json")
    Call<PurchasesAuthResponse> getAuthorization(@Body PurchasesAuthRequest purchasesAuthRequest);

    @POST("/oauth2/tokens.json")
    Call<PurchasesTokensResponse> getTokens(@Body PurchasesTokensRequest tokensRequest);

    @POST("/api/1.0/subscriptions/googles.json")
    Call<ResponseBody> registerPurchasesData (@Body PurchasesDataRequest registrationRequest);


}
