/*
 * Serves the file operations of the public cloud API under /api/v2/aliyun/specific. Each endpoint
 * is a POST that checks a few fields and hands the work to one storage, file, flow, upload or
 * transfer service. Download endpoints return a URL as a string: object storage URLs for task
 * results, LOB cells and flow instance files, or the file manager's result for the current user.
 * Upload endpoints return the service result directly or as a list response. Of the two deprecated
 * endpoints, one always throws and the other still builds upload metadata.
 */
package com.veldevel.odc.server.web.controller.cloud;

import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ResourceType;
import com.veldevel.odc.core.shared.exception.UnsupportedException;
import com.veldevel.odc.server.web.model.DownloadFileRequest;
import com.veldevel.odc.server.web.model.DownloadFlowRequest;
import com.veldevel.odc.server.web.model.DownloadObjectDataReq;
import com.veldevel.odc.server.web.model.DownloadResp;
import com.veldevel.odc.server.web.model.GetSecurityTokenReq;
import com.veldevel.odc.server.web.model.GetUploadMetaInfoReq;
import com.veldevel.odc.server.web.model.OssObjectResp;
import com.veldevel.odc.server.web.model.TaskInfoReq;
import com.veldevel.odc.server.web.model.TempAccessCredential;
import com.veldevel.odc.server.web.model.UploadBaseRequest;
import com.veldevel.odc.server.web.model.UploadFileRequest;
import com.veldevel.odc.service.common.FileManagerService;
import com.veldevel.odc.service.common.LargeRequestResponseTransferService;
import com.veldevel.odc.service.common.response.ListResponse;
import com.veldevel.odc.service.common.response.Responses;
import com.veldevel.odc.service.common.response.SuccessResponse;
import com.veldevel.odc.service.datatransfer.PublicAlibabaCloudDataTransferDataService;
import com.veldevel.odc.service.datatransfer.model.UploadFileResult;
import com.veldevel.odc.service.flow.FlowTaskInstanceService;
import com.veldevel.odc.service.flow.task.OssTaskReferManager;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;
import com.veldevel.odc.service.objectstorage.PublicAlibabaCloudUploadService;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorageService;
import com.veldevel.odc.service.objectstorage.cloud.model.OssConfiguration;
import com.veldevel.odc.service.objectstorage.model.ObjectMetadata;
import com.veldevel.odc.service.script.model.ScriptMeta;
import com.veldevel.odc.service.session.PublicAlibabaCloudConnectDataSerivce;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v2/aliyun/specific")
public class PublicAlibabaCloudSpecificController {

    private static final Logger log = LoggerFactory.getLogger(PublicAlibabaCloudSpecificController.class);

    @Autowired
    private CloudObjectStorageService cloudObjectStorageService;
    @Autowired
    private FileManagerService fileManagerService;
    @Autowired
    private AuthenticationFacade authenticationFacade;
    @Autowired
    private OssConfiguration ossConfiguration;
    @Autowired
    private PublicAlibabaCloudConnectDataSerivce connectDataSerivce;
    @Autowired
    private PublicAlibabaCloudDataTransferDataService dataTransferDataService;
    /**
     * Looks up, by task id in string form, the name of the stored object that holds that task's
     * output.
     */
    @Autowired
    private OssTaskReferManager taskReferManager;
    @Autowired
    private FlowTaskInstanceService flowService;
    @Autowired
    private PublicAlibabaCloudUploadService cloudEnvironmentUploadService;
    @Autowired
    private LargeRequestResponseTransferService largeRequestResponseTransferService;


    @ApiOperation(value = "DescribeSecurityToken", notes = "获取OSS临时安全访问凭证")
    @RequestMapping(value = "/DescribeSecurityToken", method = RequestMethod.POST)
    @Deprecated
    public SuccessResponse<TempAccessCredential> getSecurityToken(@RequestBody GetSecurityTokenReq request) {
        // Always throws, whatever the request, and the message points callers to
        // generateTempCredential.
        throw new UnsupportedException("DescribeSecurityToken not supported now, please use "
                + "generateTempCredential instead");
    }

    /**
     * 下载任务生成的文件
     */
    @ApiOperation(value = "DownloadTransferFile", notes = "任务完成后下载数据文件，sid示例：sid:1000-1:d:db1?userId=111&taskId=123")
    @RequestMapping(value = "/DownloadTransferFile", method = RequestMethod.POST)
    public SuccessResponse<String> downloadTransferFile(@RequestBody TaskInfoReq request) throws Exception {
        // The numeric task id is turned into its string key to find the object name. The URL's
        // lifetime comes from the request's expiration.
        String objectName = taskReferManager.get(String.valueOf(request.getTaskId()));
        URL url = cloudObjectStorageService.generateDownloadUrl(objectName, request.getExpiration());
        return Responses.ok(url.toString());
    }

    /**
     * SQl控制台-》 下载文件
     */
    @ApiOperation(value = "DownloadFile", notes = "下载文件")
    @RequestMapping(value = "/DownloadFile", method = RequestMethod.POST)
    public SuccessResponse<String> downloadFile(@RequestBody DownloadFileRequest request) throws IOException {
        // Downloads are scoped to the logged-in user, whose id is passed as a string together with
        // the request.
        String userId = authenticationFacade.currentUserIdStr();
        String url = fileManagerService.download(userId, request);
        return Responses.ok(url);
    }

    /**
     * SQL控制台- 》从大字段特殊处理 （大字段类型的数据下载）
     */
    @ApiOperation(value = "DownloadObjectData", notes = "大字段（LOB类型）数据下载接口")
    @RequestMapping(value = "/DownloadObjectData", method = RequestMethod.POST)
    public SuccessResponse<String> downloadObjectData(@RequestBody DownloadObjectDataReq request) throws Exception {
        // SQL id, row and column must all be non-null before the binary cell content is fetched. A
        // missing one is rejected with its label.
        PreConditions.notNull(request.getSqlId(), "SqlId");
        PreConditions.notNull(request.getRow(), "RowId");
        PreConditions.notNull(request.getCol(), "ColId");
        URL url = connectDataSerivce.downloadBinaryContent(request);
        return Responses.ok(url.toString());
    }

    /**
     * 下载流程实例的文件
     */
    @ApiOperation(value = "Download", notes = "下载文件")
    @RequestMapping(value = "/Download", method = RequestMethod.POST)
    public SuccessResponse<String> download(@RequestBody DownloadFlowRequest request) throws Exception {
        // The expiration is read in milliseconds, so 60000 means one minute. validExists rejects a
        // null or empty URL list as a missing ODC_FILE for that flow instance id. When several
        // URLs come back, only the first is returned.
        List<URL> urls = flowService.download(request.getFlowInstanceId(), request.getFileName(),
                request.getExpiration(), TimeUnit.MILLISECONDS);
        PreConditions.validExists(ResourceType.ODC_FILE, "id", request.getFlowInstanceId(),
                () -> CollectionUtils.isNotEmpty(urls));
        return Responses.ok(urls.get(0).toString());
    }

    /**
     * SQl控制台-》 上传大字段数据
     */
    @ApiOperation(value = "UploadObjectData", notes = "大字段（LOB类型）数据上传接口")
    @RequestMapping(value = "/UploadObjectData", method = RequestMethod.POST)
    public SuccessResponse<String> uploadObjectData(@RequestBody UploadBaseRequest request) throws Exception {
        // The upload service's string result is returned as is.
        return Responses.ok(connectDataSerivce.uploadFile(request));
    }

    /**
     * SQl控制台-》 获取上传的元数据信息
     */
    @ApiOperation(value = "DescribeUploadMetaInfo", notes = "获取OSS上传的元数据信息")
    @RequestMapping(value = "/DescribeUploadMetaInfo", method = RequestMethod.POST)
    @Deprecated
    public SuccessResponse<DownloadResp> getUploadMetaInfo(@RequestBody GetUploadMetaInfoReq request) {
        // An empty file name is rejected before DownloadResp is built from the current
        // authentication and the OSS configuration.
        PreConditions.notEmpty(request.getFileName(), "request.fileName");
        return Responses.ok(DownloadResp.of(authenticationFacade, ossConfiguration, request.getFileName()));
    }

    /**
     * SQl控制台-》 上传文件
     */
    @ApiOperation(value = "UploadFile", notes = "上传文件")
    @RequestMapping(value = "/UploadFile", method = RequestMethod.POST)
    public ListResponse<ObjectMetadata> uploadObject(@RequestBody UploadFileRequest request) throws IOException {
        // The uploaded objects' metadata comes back as a list response.
        return Responses.list(cloudEnvironmentUploadService.uploadObject(request));
    }

    /**
     * SQl控制台-》 上传脚本文件
     */
    @RequestMapping(value = "/UploadScript", method = RequestMethod.POST)
    public ListResponse<ScriptMeta> uploadScript(@RequestBody UploadFileRequest request) throws IOException {
        // Takes the same request type as uploadObject and uses the same service, but the results
        // are ScriptMeta entries.
        return Responses.list(cloudEnvironmentUploadService.uploadScript(request));
    }

    /**
     * 上传到导入的数据文件
     */
    @ApiOperation(value = "UploadTransferFile", notes = "上传到导入的数据文件，sid示例：sid:1000-1:d:db1")
    @RequestMapping(value = "/UploadTransferFile", method = RequestMethod.POST)
    public SuccessResponse<UploadFileResult> uploadTransferFile(@RequestBody UploadBaseRequest request)
            throws Exception {
        // The data transfer service performs the upload, and its UploadFileResult is returned
        // whole.
        return Responses.ok(dataTransferDataService.upload(request));
    }


    /**
     * 用于下载、上传文件，保存中转文件使用
     */
    @ApiOperation(value = "GetTempTransferFile", notes = "获取用于中转暂存请求的临时文件")
    @RequestMapping(value = "/GetTempTransferFile", method = RequestMethod.POST)
    public SuccessResponse<OssObjectResp> getTempTransferFile(@RequestBody GetSecurityTokenReq request) {
        // A random UUID gives each temporary file a distinct name, such as request-<uuid>.tmp. The
        // request is used only for its expiration, which is passed along with the name.
        String fileName = "request-" + UUID.randomUUID() + ".tmp";
        return Responses
                .ok(largeRequestResponseTransferService.getTempTransferFile(fileName, request.getExpiration()));
    }
}
