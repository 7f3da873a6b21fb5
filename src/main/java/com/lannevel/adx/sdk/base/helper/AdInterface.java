package com.lannevel.adx.sdk.base.helper;

import java.util.Map;

import kd.awq;
import kd.aws;
import kd.bbg;
import kd.bcg;
import kd.bcu;
import kd.bda;

public interface AdInterface {
    @bcu(ʻ = "http://conf.adserver.example/appclient/adcontrol")
    bbg<aws> getAdConfig();

    @bcu(ʻ = "http://xad.adserver.example/")
    bbg<aws> getAdPromotion(@bcg awq requestBody, @bda Map<String, String> extras);

    @bcu(ʻ = "http://ads.adserver.example/")
    bbg<aws> getAdPromotionDebug(@bcg awq requestBody, @bda Map<String, String> extras);

    @bcu(ʻ = "http://xad.adserver.example/my_resources")
    bbg<aws> getAdPromotionDemo(@bcg awq requestBody, @bda Map<String, String> extras);

    @bcu(ʻ = "http://ads.adserver.example/my_resources")
    bbg<aws> getAdPromotionDemoDebug(@bcg awq requestBody, @bda Map<String, String> extras);
}
