package app.network

/**
 * HTTP methods the REST calls use.
 */
enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
