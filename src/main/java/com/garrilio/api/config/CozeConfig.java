/*
 * Builds the Coze API client beans from coze.api.* properties, choosing between them by
 * coze.api.auth-type. When that property is "pat" or absent, it creates a CozeAPI authenticated
 * with a static token. When it is "jwt", it creates a JWTOAuthClient whose private key comes from
 * the inline property, or from a file or classpath resource when that is blank. Any other value
 * creates neither bean.
 */
package com.garrilio.api.config;

import com.coze.openapi.service.auth.JWTOAuthClient;
import com.coze.openapi.service.auth.TokenAuth;
import com.coze.openapi.service.service.CozeAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CozeConfig {
    
    @Value("${coze.api.base-url:https://api.coze.cn}")
    private String baseUrl;

    /**
     * The empty default means the PAT bean is still built when no token is configured; the value
     * goes to TokenAuth unchanged.
     */
    @Value("${coze.api.token:}")
    private String token;

    @Value("${coze.api.client-id:}")
    private String clientId;

    @Value("${coze.api.private-key:}")
    private String privateKey;

    /**
     * Read only when private-key is blank. A "classpath:" prefix selects a classpath resource;
     * anything else is a filesystem path.
     */
    @Value("${coze.api.private-key-file:}")
    private String privateKeyFile;

    @Value("${coze.api.public-key-id:}")
    private String publicKeyId;
    
    /**
     * matchIfMissing makes this the default bean when auth-type is unset.
     */
    @Bean
    @ConditionalOnProperty(name = "coze.api.auth-type", havingValue = "pat", matchIfMissing = true)
    public CozeAPI cozeApiPat() {
        return new CozeAPI.Builder()
                .baseURL(baseUrl)
                .auth(new TokenAuth(token))
                .build();
    }

    @Bean
    @ConditionalOnProperty(name = "coze.api.auth-type", havingValue = "jwt")
    public JWTOAuthClient jwtOAuthClient() {
        try {
            // 优先使用配置中的私钥，如果没有配置则尝试从私钥文件读取
            String actualPrivateKey = privateKey;
            // A whitespace-only inline key counts as unset. If both settings are blank, the key
            // stays as configured and is passed on.
            if ((actualPrivateKey == null || actualPrivateKey.trim().isEmpty()) 
                && privateKeyFile != null && !privateKeyFile.trim().isEmpty()) {
                actualPrivateKey = readPrivateKeyFromFile(privateKeyFile);
            }

            // 处理私钥中的换行符（将\n字符串替换为实际换行符）
            String processedPrivateKey =
                    actualPrivateKey != null ? actualPrivateKey.replace("\\n", "\n") : null;

            return new JWTOAuthClient.JWTOAuthBuilder()
                    .clientID(clientId)
                    .privateKey(processedPrivateKey)
                    .publicKey(publicKeyId)
                    .baseURL(baseUrl)
                    .build();
        } catch (Exception e) {
            // Any failure, including an IOException from reading the key file, is rethrown
            // unchecked, so creating this bean fails with the cause attached.
            throw new RuntimeException("Failed to initialize JWTOAuthClient", e);
        }
    }

    /**
     * 从文件读取私钥内容
     * 支持文件路径和类路径资源
     *
     * @param filePath 文件路径，支持 "classpath:" 前缀来读取类路径资源
     * @return 私钥内容
     * @throws IOException 如果文件无法读取
     */
    private String readPrivateKeyFromFile(String filePath) throws IOException {
        // 检查是否是类路径资源
        if (filePath.startsWith("classpath:")) {
            // For example, "classpath:keys/app.pem" becomes "keys/app.pem", which the class loader
            // resolves from the classpath root.
            String resourcePath = filePath.substring("classpath:".length());
            try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
                // getResourceAsStream returns null instead of throwing when the resource is
                // absent.
                if (inputStream == null) {
                    throw new IOException("Private key file not found in classpath: " + resourcePath);
                }
                try (BufferedReader reader =
                        new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                    // Joining lines with "\n" drops a trailing newline and turns CRLF endings into
                    // LF, unlike the filesystem branch.
                    return reader.lines().collect(Collectors.joining("\n"));
                }
            }
        } else {
            // 从文件系统读取
            Path path = Paths.get(filePath);
            if (!Files.exists(path)) {
                throw new IOException("Private key file does not exist: " + filePath);
            }
            // The bytes are decoded as UTF-8 and kept unchanged, including any trailing newline.
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        }
    }
    
}
