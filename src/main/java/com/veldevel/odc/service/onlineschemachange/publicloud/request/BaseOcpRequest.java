package com.veldevel.odc.service.onlineschemachange.publicloud.request;

import lombok.Data;

/**
 * {@link BaseOcpRequest}
 * <p>
 * OCP 相关 API 调用的 Request 基类，用来定义多个请求的通用属性
 */
@Data
public abstract class BaseOcpRequest {
}
