package jp.co.valraro.redminepm.dto

import i.d.d.d0.c

/**
 * Only projectID may be absent. The ID, name and isPublic must be given.
 */
data class CustomQueryDTO(

        @c("project_id")
        var projectID : Int? = null,

        @c("id")
        var customQueryID : Int,

        var name : String,
        var isPublic : Boolean
)
