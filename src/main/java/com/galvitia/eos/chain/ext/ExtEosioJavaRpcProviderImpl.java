/*
 * Fetches blocks from the node's trace API alongside the inherited chain RPC calls. The
 * constructor passes the URL to the superclass and keeps a copy of its own. Each getBlock call
 * assembles OkHttp with a logging interceptor, then Retrofit with Gson over TraceApi, posts the
 * request body as JSON and waits for the answer. A 2xx reply yields the decoded body, while a
 * non-2xx status or an I/O failure is raised as GetBlockRpcError.
 */
package com.galvitia.eos.chain.ext;

import com.galvitia.eos.chain.ChainConfig;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import one.block.eosiojava.error.rpcProvider.GetBlockRpcError;
import one.block.eosiojava.models.rpcProvider.response.GetBlockResponse;
import one.block.eosiojavarpcprovider.error.EosioJavaRpcProviderInitializerError;
import one.block.eosiojavarpcprovider.implementations.EosioJavaRpcProviderImpl;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Adds the trace API's get_block, which takes "block_num", to the RPC provider. Its HTTP log
 * level is ChainConfig.lever.
 */
public class ExtEosioJavaRpcProviderImpl extends EosioJavaRpcProviderImpl {

    /**
     * Retrofit builds the implementation from this annotation and resolves the relative path
     * against baseURL, whose path must end in '/' or Retrofit's baseUrl() throws.
     */
    interface TraceApi {
        @POST("v1/trace_api/get_block")
        Call<GetBlockResponse> getBlock(@Body ExtGetBlockRequest getBlockRequest);
    }

    private final String baseURL;

    public ExtEosioJavaRpcProviderImpl(String baseURL) throws EosioJavaRpcProviderInitializerError {
        super(baseURL);
        this.baseURL = baseURL;
    }

    /**
     * The trace client is built here, on use, so that table reads through this provider don't
     * build one they never call.
     */
    public GetBlockResponse getBlock(ExtGetBlockRequest getBlockRequest) throws GetBlockRpcError {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(ChainConfig.lever);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
        TraceApi traceApi = new Retrofit.Builder().baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client).build().create(TraceApi.class);
        try {
            Response<GetBlockResponse> response = traceApi.getBlock(getBlockRequest).execute();
            if (!response.isSuccessful()) {
                // The raw error body text becomes the message, so the node's own error reply
                // reaches the caller.
                throw new GetBlockRpcError(response.errorBody().string());
            }
            return response.body();
        } catch (IOException e) {
            throw new GetBlockRpcError(e);
        }
    }
}
