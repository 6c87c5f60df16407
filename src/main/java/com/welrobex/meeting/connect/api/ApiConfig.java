/*
 * Constants for the HTTP layer: endpoint URLs, request parameter names, the relay URL pattern and
 * its method names, and the relay's encryption key. WoMusicRequest implements this interface, so
 * it uses these names unqualified.
 */
package com.welrobex.meeting.connect.api;

import com.jalvavik.net.http.HttpTypes;

/**
 * Api 配置文件
 */
public interface ApiConfig {
    /**
     * Every endpoint constant below is built by appending a path to this base. The trailing slash
     * is what separates host and path, so keep it if the base changes.
     */
    String BASE_URL = "http://api.10155.com/";

    //订购相关接口
    //获取产品列表
    String PRODUCT_LIST_URL = BASE_URL + "freeTraffic/product/productList";
    //下单
    String ORDER_URL = BASE_URL + "freeTraffic/order/order";
    //订购关系查询
    String QUERY_RELATION_URL = BASE_URL + "freeTraffic/queryOrderRelation";
    //免流激活码发送
    String SEND_ACTIVATE_CODE_URL = BASE_URL + "verifyCode/sendActivateCode";
    //免流激活码激活
    String ACTIVE_CODE_URL = BASE_URL + "verifyCode/active";
    //服务节点
    String SERVICE_NODES_URL = BASE_URL + "freeTraffic/serviceNodes";
    //套餐办理详情
    String DETAIL_URL = BASE_URL + "freeTraffic/detail";
    //免流短信发送
    String SEND_CODE_URL = BASE_URL + "verifyCode/send";
    //退订
    String UNSUBSCRIBE_URL = BASE_URL + "freeTraffic/unSubscribe";

    //参数名称
    //应用 key
    String APP_KEY_PARAM = "appkey";
    //调用号码
    String CALL_NUMBER_PARAM = "callNumber";

    //后台沃音乐接口
    String WO_MUSIC_URL_FORMAT = "http://%s:7080/wstdj/toWoMusic";

    //参数key
    //url
    String URL_PARAM = "url";
    //请求参数
    String PARAM_NAME = "param";
    //请求方式
    String REQUEST_METHOD_PARAM = "requestMethod";

    //get方式
    String METHOD_GET = "get";
    //post方式
    String METHOD_POST = "post";
    //json方式
    String METHOD_POST_JSON = "post_json";

    //加密KEY
    String ENCRYPTION_KEY = "ToWoMusicKey";
    /**
     * The library's own method enum, unlike the string method names above, which are only what the
     * relay receives as requestMethod.
     */
    HttpTypes.HttpMethod DEFAULT_METHOD = HttpTypes.HttpMethod.POST_JSON;
}
