/*
 * Sends the signature or nickname from the edit screen to the server and routes the results back
 * to its view. updateUserSign posts a map holding only "sign". updateUserNick remembers the
 * nickname and sends an UpdateUserInfoRequest whose other fields are 0 or null. Both pass the
 * presenter itself as the network callback, and onSuccess and onFailure tell the replies apart by
 * request URL before calling saveSignSuccess or saveSignFail.
 */
package com.midenix.pelrorel.one.myspace.signature;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.model.request.UpdateUserInfoRequest;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.net.NetworkDataApi;

import java.util.HashMap;
import java.util.Map;

public class OneSpaceSignaturePresenter extends MvpBasePresenter<OneSpaceEditSigtureView> {

    /**
     * Kept between updateUserNick and onSuccess so the local nickname is set only after the server
     * accepts it. A second call before the reply overwrites it.
     */
    private String nickName;

    public void updateUserSign(String sign) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sign", sign);
        // The presenter is the callback, so the reply comes back through onSuccess or onFailure
        // here.
        NetworkDataApi.getInstance().updateUserSign(params, this);
    }

    public void updateUserNick(String nickName){//更新昵称
        this.nickName = nickName;//为后续逻辑判断
        // Every field other than the nickname is passed as 0 or null.
        updateUserInfo(nickName, 0, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, this);
    }

    /**
     * 更新數據
     * @param nickName
     * @param provinceId
     * @param cityId
     * @param birthday
     * @param eductionId
     * @param purposeId
     * @param homeTownPID
     * @param homeTownCID
     * @param industryId
     * @param incomeId
     * @param figureId
     * @param height
     * @param nationId
     * @param from
     * @param callBack
     */
    public void updateUserInfo(String nickName, int provinceId, int cityId, String birthday, int eductionId,
                               int purposeId, int homeTownPID, int homeTownCID, int industryId, int incomeId,
                               int figureId, int height, int nationId, int from, NetWorkCallBack callBack) {
        // Each argument is copied into the request one to one, and callBack decides who receives
        // the reply.
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setBirthday(birthday);
        request.setCityId(cityId);
        request.setEductionId(eductionId);
        request.setFigureId(figureId);
        request.setHomeTownCID(homeTownCID);
        request.setHomeTownPID(homeTownPID);
        request.setIncomeId(incomeId);
        request.setIndustryId(industryId);
        request.setNickName(nickName);
        request.setProvinceId(provinceId);
        request.setPurposeId(purposeId);
        request.setHeight(height);
        request.setNationId(nationId);
        request.setFrom(from);
        NetworkDataApi.getInstance().updateUserInfo(request, CommonResponse.class, callBack);
    }

    @Override
    public boolean onSuccess(String url, BaseResponse response) {//接口调用成功后
        // The base class handles the reply first; only when it returns false are the two URLs
        // checked here. Replies for other URLs get no view callback, and true is always returned.
        if (!super.onSuccess(url, response)) {
            if (url.equals("/space/updateUserSign.dx")) {//自我介绍
                if (response.isSuccessful()) {
                    /**
                     * 更新界面
                     */
                    getView().saveSignSuccess();
                } else {
                    getView().saveSignFail();
                }
            }else if(url.equals("/space/updateUserInfo.dx") && response instanceof CommonResponse){
                // The nickname reply is judged by CommonResponse status 1, while the sign reply
                // uses isSuccessful. A nickname reply that is not a CommonResponse reaches neither
                // view method.
                if(((CommonResponse) response).getStatus() == 1) {
                    //昵称修改成功
                    getView().saveSignSuccess();
                    //更新本地昵称
                    MyApplication.getInstance().getUserView().setNickName(nickName);
                }else {
                    getView().saveSignFail();
                }
            }
        }

        return true;
    }

    @Override
    public boolean onFailure(String url, HttpException error) {
        // Signature and nickname failures both reach saveSignFail, and the screen stays open.
        if (url.equals("/space/updateUserSign.dx") || url.equals("/space/updateUserInfo.dx")) {
            //提交失败提示
            getView().saveSignFail();
        }

        // The view is notified before the base class's result is returned.
        return super.onFailure(url, error);
    }
}
