/*
 * Holds an ad position's id, name, virtual id and accepted ad type ids, set once by the
 * constructor; the array is stored as passed, so later writes by the caller show through.
 */
package app.ads.request

class AdPosition2 {
    val positionId: Int
    val positionName: String
    val supportAdTypes: IntArray
    val virtualId: Int

    constructor(positionId: Int, positionName: String, virtualId: Int, supportAdType: IntArray) {
        this.positionId = positionId
        this.positionName = positionName
        this.virtualId = virtualId
        this.supportAdTypes = supportAdType
    }
}
