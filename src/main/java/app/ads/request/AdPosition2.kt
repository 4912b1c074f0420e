package app.ads.request

/**
 * Describes an ad position. The supportAdTypes array is stored and returned as passed, without a
 * copy, so callers share it.
 */
class AdPosition2 {
    private val positionId: Int
    private val positionName: String
    private val supportAdTypes: IntArray
    private val adType: Int

    constructor(positionId: Int, positionName: String, adType: Int, supportAdType: IntArray) {
        this.positionId = positionId
        this.positionName = positionName
        this.adType = adType
        this.supportAdTypes = supportAdType
    }

    fun getPositionId(): Int {
        return positionId
    }

    fun getPositionName(): String {
        return positionName
    }

    fun getSupportAdTypes(): IntArray {
        return supportAdTypes
    }

    fun getAdType(): Int {
        return adType
    }
}
