/*
 * A closed set of singleton statuses, so a when over Status can be exhaustive. Load, page and
 * close events sit beside the ad events.
 */
package com.lambda.web.model

/**
 * What the web module reports to its callbacks, each with a Bundle of details.
 */
sealed class Status {
    object Load : Status()
    object LoadSucceed : Status()
    object LoadFailed : Status()
    object Event : Status()
    object Shown : Status()
    object PageSwitched : Status()
    object Close : Status()
    object AdShow : Status()
    object AdShowFail : Status()
    object AdLoad : Status()
    object AdLoadFail : Status()
    object AdFill : Status()
    object AdClose : Status()
}
