package jp.co.valraro.redminepm.dto

/**
 * Bool value provider for Custom Field type
 */
data class CustomFieldBool(

        /** key */
        var key: String,

        /** value */
        var value: String

) {


    /**
     * Bool
     */
    enum class Bool (val rawValue: String) {

        /**
         * rawValue is what getBoolList in CustomFieldDAO uses as each entry's key.
         */
        YES("1"),

        NO("0"),

    }


}
