/*
 * Extends the base recognizer error table with one local-recognition code. lookupMessage uses the
 * parent's message whenever there is one and falls back to its own texts only when the parent
 * returns null. normalizeError folds groups of raw codes into a few representative codes.
 */
package cn.gardario.asrfix;

import cn.gardario.asr.RecognizerErrors;

public class ErrorCodeMapper extends RecognizerErrors {
    public static final int ERROR_LOCAL_UNINIT = -63502;

    @Override
    public String lookupMessage(int errCode) {
        // The parent's message always wins, so only codes the parent returns null for reach the
        // switch below.
        String errMsg = super.lookupMessage(errCode);
        if (errMsg != null) {
            return errMsg;
        }

        switch (errCode) {
        case ERROR_LOCAL_UNINIT:
            errMsg = "本地识别没有初始化";
            break;

        default:
            // Unknown codes above both JniAsrFix limits get no message (null); any other unknown
            // code gets the fallback text.
            if (errCode > JniAsrFix.ERROR_MIN_CODE && errCode > JniAsrFix.ERROR_BASE_CODE) {
                errMsg = null;
            } else {
                errMsg = "本地识别错误";
            }
        }

        return errMsg;
    }

    @Override
    public int normalizeError(int errCode) {
        int result = errCode;
        switch (errCode) {
        case -70002:
        case -70001:
        case -10009:
        case -10008:
        case -10007:
        case -10006:
        case -10005:
        case -10004:
        case -10001:
            result = -10001;
            break;

        case ERROR_LOCAL_UNINIT:
            result = ERROR_LOCAL_UNINIT;
            break;

        case -50011:
        case -50010:
        case -50009:
        case -50008:
        case -50007:
        case -50006:
        case -50005:
        case -50004:
        case -50003:
        case -50002:
        case -50001:
        case -40003:
        case -40002:
        case -40001:
            result = -50006;
            break;

        case -30004:
        case -30003:
            result = -30003;
            break;

        case -20008:
        case -20007:
        case -20006:
        case -20005:
        case -20004:
        case -20003:
        case -20002:
        case -20001:
            result = -20001;
            break;

        default:
            break;
        }
        return result;
    }
}
