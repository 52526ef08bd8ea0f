/*
 * Sends chat, workflow, chat-lookup, message-listing and file-upload calls to a remote bot
 * platform through the Coze SDK, and wraps each result in CozeBaseResponse.success. Every
 * SDK-backed method first gets a client from getClient. Chat and workflow each come in two forms:
 * a blocking call that returns the SDK response, and a streaming call that subscribes to the SDK's
 * reactive stream and forwards each event to a 60-second SseEmitter through SseEmitterUtil.
 * uploadFile bypasses the SDK and posts multipart data with OkHttp, so it needs the raw bearer
 * token, which it takes from the injected client or the JWT client.
 */
package com.garrilio.api.service.impl;

import com.coze.openapi.client.chat.CreateChatReq;
import com.coze.openapi.client.chat.CreateChatResp;
import com.coze.openapi.client.chat.RetrieveChatReq;
import com.coze.openapi.client.chat.RetrieveChatResp;
import com.coze.openapi.client.chat.message.ListMessageReq;
import com.coze.openapi.client.chat.message.ListMessageResp;
import com.coze.openapi.client.chat.model.ChatEvent;
import com.coze.openapi.client.connversations.message.model.Message;
import com.coze.openapi.client.connversations.message.model.MessageContentType;
import com.coze.openapi.client.connversations.message.model.MessageRole;
import com.coze.openapi.client.workflows.run.RunWorkflowReq;
import com.coze.openapi.client.workflows.run.RunWorkflowResp;
import com.coze.openapi.client.workflows.run.model.WorkflowEvent;
import com.coze.openapi.service.auth.JWTOAuthClient;
import com.coze.openapi.service.auth.TokenAuth;
import com.coze.openapi.service.service.CozeAPI;
import com.garrilio.api.dto.coze.CozeBaseResponse;
import com.garrilio.api.dto.coze.CozeChatRequest;
import com.garrilio.api.dto.coze.CozeListMessageRequest;
import com.garrilio.api.dto.coze.CozeRetrieveChatRequest;
import com.garrilio.api.dto.coze.CozeWorkflowRequest;
import com.garrilio.api.service.CozeService;
import com.garrilio.api.utils.SseEmitterUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
public class CozeServiceImpl implements CozeService {

    /**
     * Optional bean. For any call to work, at least one of this or jwtOAuthClient must be
     * injected.
     */
    @Autowired(required = false)
    private CozeAPI cozeApi;

    @Autowired(required = false)
    private JWTOAuthClient jwtOAuthClient;

    /**
     * Used both as the base URL of JWT-built clients and as the prefix of the upload endpoint. The
     * default applies when the property is unset.
     */
    @Value("${coze.api.base-url:https://api.coze.cn}")
    private String baseUrl;

    /**
     * Prefers the injected client. Otherwise it builds a new CozeAPI on every call, using whatever
     * token the JWT client returns at that moment, and never stores it in the field.
     */
    private CozeAPI getClient() {
        if (cozeApi != null) {
            return cozeApi;
        }
        if (jwtOAuthClient != null) {
            String accessToken = jwtOAuthClient.getAccessToken().getAccessToken();
            return new CozeAPI.Builder()
                    .baseURL(baseUrl)
                    .auth(new TokenAuth(accessToken))
                    .build();
        }
        // Reached only when neither bean was injected. Every caller lets this exception propagate.
        throw new RuntimeException("Coze API not configured properly. Please configure 'coze.api.token' (PAT) or JWT auth.");
    }

    @Override
    public CozeBaseResponse<Object> chat(CozeChatRequest request) {
        CozeAPI client = getClient();

        // Past turns keep their stated roles, via MessageRole.fromString, and their original
        // order. A null history leaves only the new user message.
        List<Message> messages = new ArrayList<>();
        // The new turn comes only from the "content" key of the first map in additionalMessages,
        // converted with toString. An empty list throws IndexOutOfBoundsException, and a missing
        // key throws NullPointerException.
        if (request.getChatHistory() != null) {
            for (CozeChatRequest.ChatMessage msg : request.getChatHistory()) {
                messages.add(Message.builder()
                        .role(MessageRole.fromString(msg.getRole()))
                        .content(msg.getContent())
                        .contentType(MessageContentType.TEXT)
                        .build());
            }
        }
        // Add the new user message
        messages.add(Message.builder()
                .role(MessageRole.USER)
                .content(request.getAdditionalMessages().get(0).get("content").toString())
                .contentType(MessageContentType.TEXT)
                .build());

        CreateChatReq req = CreateChatReq.builder()
                .botID(request.getBotId())
                .userID(request.getUserId())
                .messages(messages)
                .build();

        // Blocking call. The SDK response is wrapped as-is, with no fields extracted.
        CreateChatResp resp = client.chat().create(req);
        return CozeBaseResponse.success(resp);
    }

    @Override
    public SseEmitter chatStream(final CozeChatRequest request) {
        // Timeout is 60000 ms, so the SSE connection is closed after one minute whether or not the
        // stream has finished.
        final SseEmitter emitter = new SseEmitter(60000L);
        CozeAPI client = getClient();

        List<Message> messages = new ArrayList<>();
        if (request.getChatHistory() != null) {
            for (CozeChatRequest.ChatMessage msg : request.getChatHistory()) {
                messages.add(Message.builder()
                        .role(MessageRole.fromString(msg.getRole()))
                        .content(msg.getContent())
                        .contentType(MessageContentType.TEXT)
                        .build());
            }
        }
        // Add the new user message
        messages.add(Message.builder()
                .role(MessageRole.USER)
                .content(request.getAdditionalMessages().get(0).get("content").toString())
                .contentType(MessageContentType.TEXT)
                .build());

        CreateChatReq req = CreateChatReq.builder()
                .botID(request.getBotId())
                .userID(request.getUserId())
                .messages(messages)
                .build();

        try {
            // Each ChatEvent is pushed to the client as it arrives. A stream error ends the
            // emitter with that error, and normal completion goes through SseEmitterUtil.complete.
            Disposable disposable = client.chat().stream(req)
                    .subscribe(
                            (ChatEvent chatEvent) -> SseEmitterUtil.send(emitter, chatEvent),
                            error -> emitter.completeWithError(error),
                            () -> SseEmitterUtil.complete(emitter)
                    );

            // Disposing the subscription when the emitter completes or times out stops consuming
            // the upstream stream once the HTTP side is gone. The isDisposed check avoids
            // disposing twice.
            emitter.onCompletion(() -> {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            });
            emitter.onTimeout(() -> {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            });

        } catch (Exception e) {
            // Only failures raised while starting the subscription land here. A failure in
            // getClient happens before the try and propagates to the caller.
            emitter.completeWithError(e);
        }

        // Returned at once. Events are written asynchronously by the subscription callbacks.
        return emitter;
    }

    @Override
    public CozeBaseResponse<Object> workflow(CozeWorkflowRequest request) {
        CozeAPI client = getClient();

        // Workflow id and parameters pass through unchanged.
        RunWorkflowReq req = RunWorkflowReq.builder()
                .workflowID(request.getWorkflowId())
                .parameters(request.getParameters())
                .build();

        // Blocking run. The whole run result is wrapped in the response.
        RunWorkflowResp resp = client.workflows().runs().create(req);
        return CozeBaseResponse.success(resp);
    }

    @Override
    public SseEmitter workflowStream(CozeWorkflowRequest request) {
        final SseEmitter emitter = new SseEmitter(60000L);
        CozeAPI client = getClient();

        RunWorkflowReq req = RunWorkflowReq.builder()
                .workflowID(request.getWorkflowId())
                .parameters(request.getParameters())
                .build();

        try {
            // Same subscribe and dispose pattern as chatStream, forwarding WorkflowEvent objects
            // instead.
            Disposable disposable = client.workflows().runs().stream(req)
                    .subscribe(
                            (WorkflowEvent workflowEvent) -> SseEmitterUtil.send(emitter, workflowEvent),
                            error -> emitter.completeWithError(error),
                            () -> SseEmitterUtil.complete(emitter)
                    );

            emitter.onCompletion(() -> {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            });
            emitter.onTimeout(() -> {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            });

        } catch (Exception e) {
            emitter.completeWithError(e);
        }

        return emitter;
    }
    @Override
    public CozeBaseResponse<Object> retrieveChat(CozeRetrieveChatRequest request) {
        CozeAPI client = getClient();
        // Both the conversation id and the chat id are needed to identify one chat.
        RetrieveChatReq req = RetrieveChatReq.builder()
                .conversationID(request.getConversationId())
                .chatID(request.getChatId())
                .build();
        RetrieveChatResp resp = client.chat().retrieve(req);
        return CozeBaseResponse.success(resp);
    }

    @Override
    public CozeBaseResponse<Object> listMessages(CozeListMessageRequest request) {
        CozeAPI client = getClient();
        ListMessageReq req = ListMessageReq.builder()
                .conversationID(request.getConversationId())
                .chatID(request.getChatId())
                .build();
        // Lists the messages of the chat named by the same id pair used in retrieveChat.
        ListMessageResp resp = client.chat().message().list(req);
        return CozeBaseResponse.success(resp);
    }

    @Override
    public CozeBaseResponse<Object> uploadFile(File file) {
        try {
            // Get the access token from either TokenAuth or JWTOAuthClient
            String accessToken = null;

            // Try to get token from TokenAuth if using PAT
            if (cozeApi != null) {
                try {
                    // Use reflection to access the token field of TokenAuth
                    Field authField = cozeApi.getClass().getDeclaredField("auth");
                    authField.setAccessible(true);
                    Object auth = authField.get(cozeApi);
                    // An auth object of another type is skipped, so the token stays null and the
                    // JWT path is tried.
                    if (auth instanceof TokenAuth) {
                        TokenAuth tokenAuth = (TokenAuth) auth;
                        Field tokenField = TokenAuth.class.getDeclaredField("accessToken");
                        tokenField.setAccessible(true);
                        accessToken = (String) tokenField.get(tokenAuth);
                    }
                } catch (Exception e) {
                    // Fall through to JWT client
                }
            }

            // If not PAT or PAT token not accessible, try JWT
            if (accessToken == null && jwtOAuthClient != null) {
                // Used only when reflection yielded nothing, whether because there is no injected
                // client, the auth is not TokenAuth, or a field lookup threw.
                accessToken = jwtOAuthClient.getAccessToken().getAccessToken();
            }

            // With neither source available, the upload fails before any network call.
            if (accessToken == null) {
                throw new RuntimeException("Unable to get access token for file upload");
            }

            // Use OkHttp to upload file with multipart/form-data
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            // The file is streamed as octet-stream under form field "file", keeping its own name
            // as the filename.
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse("application/octet-stream"),
                    file
            );

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody);

            // The upload path is appended directly to baseUrl, so a trailing slash in the property
            // would produce a double slash.
            Request request = new Request.Builder()
                    .url(baseUrl + "/v1/files/upload")
                    .post(multipartBuilder.build())
                    .header("Authorization", "Bearer " + accessToken)
                    .header("Accept", "application/json")
                    .build();

            // Try-with-resources closes the response body. Any non-2xx status becomes a
            // RuntimeException carrying the code and the status message.
            try (Response response = okHttpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new RuntimeException("Upload failed: " + response.code() + " " + response.message());
                }

                // The JSON body is returned as a raw string, not parsed into an SDK type.
                String responseBody = response.body().string();
                return CozeBaseResponse.success(responseBody);
            }

        } catch (IOException e) {
            // Only IOException is wrapped here. RuntimeExceptions thrown above pass through
            // unchanged.
            throw new RuntimeException("Upload failed", e);
        }
    }
}
