/*
 * Sends each specific action through the generic proxy as a gateway body and checks the results
 * against object storage. The object contents live in the STAND_IN data tree under ossObjects,
 * keyed by odc-bucket/ plus the object key. put() seeds objects there and object() reads them
 * back. call() wraps an action body into a PostOdcHttp request for customer 6101, and data()
 * unwraps the inner JSON string. userId() makes a call first so the 6101 user row exists, because
 * bucket names and local paths embed that id.
 */
package com.veldevel.odc.server.web.controller.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.odc.metadb.flow.FlowResultFileEntity;
import com.veldevel.odc.metadb.flow.FlowResultFileRepository;
import com.veldevel.odc.metadb.iam.UserRepository;
import com.veldevel.odc.metadb.script.ScriptMetaRepository;
import com.veldevel.odc.service.common.FileManager;
import com.veldevel.odc.service.common.model.FileBucket;
import com.veldevel.odc.service.flow.task.OssTaskReferManager;
import com.veldevel.odc.service.objectstorage.ObjectStorageFacade;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorageService;
import com.veldevel.odc.service.objectstorage.cloud.model.OssConfiguration;
import com.veldevel.odc.test.PublicCloudTestBase;
import com.veldevel.odc.test.StandInForTests;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The specific calls sent through the generic proxy as a gateway would, against the
 * stand-in's object storage and STS.
 */
public class SpecificCallsTest extends PublicCloudTestBase {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * One client serves both the proxy calls and the fetches of returned URLs.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Every call acts as customer 6101 with bid 26842, so all tests share one user.
     */
    private static final String UID = "6101";

    @Autowired
    private OssConfiguration ossConfiguration;
    @Autowired
    private CloudObjectStorageService cloudObjectStorageService;
    @Autowired
    private ObjectStorageFacade objectStorageFacade;
    @Autowired
    private ScriptMetaRepository scriptMetaRepository;
    @Autowired
    private OssTaskReferManager taskReferManager;
    @Autowired
    private FlowResultFileRepository flowResultFileRepository;
    @Autowired
    private FileManager fileManager;
    @Autowired
    private UserRepository userRepository;

    @Test
    public void endpointWithSchemeIsUsedWithoutIt() throws Exception {
        String endpoint = ossConfiguration.getEndpoint();
        // Swaps the scheme to https and expects the upload still to land. The finally block
        // restores the shared configuration for other tests.
        ossConfiguration.setEndpoint(endpoint.replace("http://", "https://"));
        try {
            String objectName = cloudObjectStorageService.uploadTemp("temp.txt", IOUtils.toInputStream("temp", "UTF-8"));
            assertEquals("temp", object(objectName));
        } finally {
            ossConfiguration.setEndpoint(endpoint);
        }
    }

    @Test
    public void describeSecurityTokenIsUnsupported() throws Exception {
        // path() yields a missing node instead of null, so an absent errorCode reads as an empty
        // string and the assert fails cleanly.
        assertEquals("Unsupported", call("DescribeSecurityToken", Map.of()).path("errorCode").asText());
    }

    @Test
    public void uploadFileCopiesObjectIntoCallersBucket() throws Exception {
        put("upload/file/a.sql", "select 1;");
        JsonNode meta = data(call("UploadFile", Map.of("objectName", "upload/file/a.sql"))).path("contents").get(0);
        // The copy lands in bucket async/ plus the user id, under the last path segment only.
        assertEquals("async/" + userId(), meta.path("bucketName").asText());
        assertEquals("a.sql", meta.path("objectName").asText());
        assertEquals("select 1;", IOUtils.toString(objectStorageFacade.loadObject(meta.path("bucketName").asText(),
                meta.path("objectId").asText()).getContent(), StandardCharsets.UTF_8));
        // The .exe object is refused by its suffix before any copy is made.
        put("upload/file/a.exe", "MZ");
        assertEquals("FileSuffixNotAllowed",
                call("UploadFile", Map.of("objectName", "upload/file/a.exe")).path("errorCode").asText());
    }

    @Test
    public void uploadScriptSavesScriptMeta() throws Exception {
        put("upload/script/s.sql", "select 2;");
        JsonNode meta = data(call("UploadScript", Map.of("objectName", "upload/script/s.sql"))).path("contents").get(0);
        // For a short script the abstract equals the whole text.
        assertEquals("select 2;", meta.path("contentAbstract").asText());
        // The saved meta row must sit in bucket script/ plus the user id, with the same id and
        // object name.
        assertTrue(scriptMetaRepository.findByBucketName("script/" + userId()).stream()
                .anyMatch(s -> s.getId() == meta.path("id").asLong() && "s.sql".equals(s.getObjectName())));
    }

    @Test
    public void uploadTransferFileStoresImportFileAndMapsIt() throws Exception {
        put("upload/transfer/data.csv", "1,a\n");
        // The answer holds a generated file name. The manager maps it back to the source key, and
        // the content is copied to the IMPORT folder under userId/fileName.
        String fileName = data(call("UploadTransferFile", Map.of("objectName", "upload/transfer/data.csv")))
                .path("fileName").asText();
        assertEquals("upload/transfer/data.csv", taskReferManager.get(fileName));
        assertEquals("1,a\n", Files.readString(new File(fileManager.pathMap.get(FileBucket.IMPORT),
                userId() + File.separator + fileName).toPath()));
        // A source object that is not seeded gives NotFound.
        assertEquals("NotFound", call("UploadTransferFile", Map.of("objectName", "upload/transfer/none.csv"))
                .path("errorCode").asText());
    }

    @Test
    public void downloadTransferFileAnswersUrlOfMappedObject() throws Exception {
        put("exports/1101/result.zip", "zip-bytes");
        // The mapping is seeded directly under the key 1101, while the request sends taskId as a
        // number that must resolve to it.
        taskReferManager.put("1101", "exports/1101/result.zip");
        // The inner data is a plain URL string, which is fetched to prove it serves the mapped
        // object.
        String url = data(call("DownloadTransferFile", Map.of("taskId", 1101, "expiration", 60000))).asText();
        assertEquals("zip-bytes", fetch(url));
    }

    @Test
    public void downloadFileUploadsFolderFileToTempStorage() throws Exception {
        // The file is written into the user's ASYNC folder, where DownloadFile looks for it.
        File folder = new File(fileManager.generatePath(false, fileManager.pathMap.get(FileBucket.ASYNC), userId()));
        Files.writeString(new File(folder, "r.txt").toPath(), "result");
        assertEquals("result", fetch(data(call("DownloadFile", Map.of("fileName", "r.txt"))).asText()));
        // A name that climbs out of the folder is refused with a Path traversal message.
        assertTrue(call("DownloadFile", Map.of("fileName", "../r.txt")).path("errorMessage").asText()
                .contains("Path traversal"));
        assertEquals("NotFound", call("DownloadFile", Map.of("fileName", "none.txt")).path("errorCode").asText());
    }

    @Test
    public void downloadAnswersUrlOfFlowResultFile() throws Exception {
        put("flows/1501/out.csv", "flow result");
        FlowResultFileEntity file = new FlowResultFileEntity();
        file.setFlowInstanceId(1501L);
        file.setFileName("out.csv");
        file.setObjectName("flows/1501/out.csv");
        // This row links flow 1501 to the seeded object, and no row exists for flow 1502.
        flowResultFileRepository.saveAndFlush(file);
        assertEquals("flow result", fetch(data(call("Download", Map.of("flowInstanceId", 1501))).asText()));
        assertEquals("NotFound", call("Download", Map.of("flowInstanceId", 1502)).path("errorCode").asText());
    }

    @Test
    public void describeUploadMetaInfoAnswersCallersObjectName() throws Exception {
        JsonNode resp = data(call("DescribeUploadMetaInfo", Map.of("fileName", "b.sql")));
        // The bucket is the fixed odc-bucket, and the object name is upload/ plus the user id and
        // file name. An empty file name gives BadArgument.
        assertEquals("odc-bucket", resp.path("bucketName").asText());
        assertEquals("upload/" + userId() + "/b.sql", resp.path("objectName").asText());
        assertEquals("BadArgument", call("DescribeUploadMetaInfo", Map.of("fileName", "")).path("errorCode").asText());
    }

    @Test
    public void getTempTransferFileAnswersStsCredential() throws Exception {
        JsonNode resp = data(call("GetTempTransferFile", Map.of("expiration", 1200)));
        // The object name must be request- plus a 36-character UUID form plus .tmp.
        assertTrue(resp.path("objectName").asText().matches("request-[0-9a-f-]{36}\\.tmp"));
        assertEquals("odc-bucket", resp.path("bucketName").asText());
        assertEquals("cn-hangzhou", resp.path("region").asText());
        JsonNode credential = resp.path("tempAccessCredential");
        assertTrue(credential.path("accessKeyId").asText().startsWith("STS."));
        assertTrue(credential.path("token").asText().length() > 0);
        // 1200 seconds were requested, so the credential must outlive now by more than 1100
        // seconds, leaving 100 seconds for the run.
        assertTrue(Instant.parse(credential.path("expiration").asText()).isAfter(Instant.now().plusSeconds(1100)));
    }

    private JsonNode call(String action, Map<String, Object> body) throws Exception {
        // The action body is serialized to a string, because the proxy takes the real body as
        // text. Map.of rejects null values, so every field must be present.
        Map<String, String> request = Map.of("callerUid", UID, "callerType", "customer", "customerId", UID,
                "callerBid", "26842", "requestId", "r-b", "realHttpUri", "/api/v2/aliyun/specific/" + action,
                "realHttpMethod", "POST", "realRequestBody", MAPPER.writeValueAsString(body));
        HttpRequest http = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT
                + "/api/v2/aliyun/generic/PostOdcHttp")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(request))).build();
        // The HTTP status is not checked; errors are read from the envelope fields.
        return MAPPER.readTree(HTTP.send(http, BodyHandlers.ofString()).body());
    }

    private static JsonNode data(JsonNode response) throws Exception {
        return MAPPER.readTree(response.path("data").asText()).path("data");
    }

    private static String fetch(String url) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), BodyHandlers.ofString()).body();
    }

    private static void put(String key, String content) {
        StandInForTests.STAND_IN.data().with("ossObjects").put("odc-bucket/" + key, content);
    }

    private static String object(String key) throws Exception {
        // Reads the stored node through binaryValue and decodes the bytes as UTF-8.
        return new String(StandInForTests.STAND_IN.data().with("ossObjects").get("odc-bucket/" + key).binaryValue(),
                StandardCharsets.UTF_8);
    }

    private String userId() throws Exception {
        // This call serves only to make sure the 6101 user exists before its id is looked up.
        call("DescribeUploadMetaInfo", Map.of("fileName", "x.sql"));
        return String.valueOf(userRepository.findByAccountName(UID).get().getId());
    }
}
