package com.alvanex;

import java.io.Serializable;

/**
 * 名称切分出的词元(按拼音/首字母检索用)。UserInfo 与 ConferenceInfo 只保存词元列表，
 * 后者经 Parcel.writeList 传递，因此 Token 须可序列化。
 */
public class Tokenizer {

    public static class Token implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
