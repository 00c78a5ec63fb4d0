/*
 * Builds APIPurchasesService instances from RetrofitClient against one fixed base URL, either
 * through the cached client or through a new client that adds the given headers to every request.
 */
package com.ue.projects.expansion.connections.remote;

import java.util.Map;

/**
 * Generador de clientes para peticiones a la API de compras
 */
public class ApiUtils {

    private ApiUtils() {
        // empty
    }
    public static final String BASE_PURCHASES_URL = "https://purchases.example/";

    public static APIPurchasesService getPurchasesService() {
        return RetrofitClient.getClient(BASE_PURCHASES_URL).create(APIPurchasesService.class);
    }

    public static APIPurchasesService getPurchasesService(Map<String, String> headers) {
        return RetrofitClient.getClient(BASE_PURCHASES_URL, headers).create(APIPurchasesService.class);
    }

}
