package app.network

/**
 * Body format of a request and of its answer.
 */
enum class ContentType {
    JSON,
    HTML,
    IMAGE
}
