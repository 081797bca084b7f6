/*
 * Uniform response wrapper with code 200 for success and 400 for failure, plus a message and
 * optional data; replies from the plugin centre are parsed into it too.
 */
package site.melvitro.linksSubmit.entity;

import lombok.Data;

/**
 * 接口返回结果，code 为 200 表示成功；插件中心的回复也解析为它
 */
@Data
public class ResultsVO {
    /**
     * 成功状态码
     */
    public static final int SUCCESS = 200;
    /**
     * 失败状态码
     */
    public static final int FAILURE = 400;
    /**
     * 状态码
     */
    private int code;
    /**
     * 提示信息
     */
    private String msg;
    /**
     * 数据
     */
    private Object data;

    public static ResultsVO success(String msg) {
        return success(msg, null);
    }

    public static ResultsVO success(String msg, Object data) {
        return of(SUCCESS, msg, data);
    }

    public static ResultsVO failure(String msg) {
        return failure(msg, null);
    }

    public static ResultsVO failure(String msg, Object data) {
        return of(FAILURE, msg, data);
    }

    /**
     * The single place that fills all three fields; the success and failure overloads only pick
     * the code and default data to null.
     */
    private static ResultsVO of(int code, String msg, Object data) {
        ResultsVO resultsVO = new ResultsVO();
        resultsVO.setCode(code);
        resultsVO.setMsg(msg);
        resultsVO.setData(data);
        return resultsVO;
    }
}
