package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The attach_info of an animal face answer (a JSON text inside AnimalFaceBean.Data): which animal
 * the face was matched to, as the key the result screen maps to its title ("cat", "panda", ...).
 */
@Keep
class AnimalFaceAttachInfo {
    @SerializedName(value = "animal_name", alternate = ["animal"])
    var animal: String? = null

    fun animalName(): String = animal.orEmpty()
}
