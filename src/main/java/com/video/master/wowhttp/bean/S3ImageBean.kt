/*
 * Describes an image by key, etag, width, height and cloud tag. @Keep on the nested class keeps
 * its field names through shrinking, and the companion builds filled instances.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

class S3ImageBean {


    @Keep
    class S3ImageInfoBean {
        var key: String = ""
        var etag: String = ""

        /**
         * 图片的宽
         */
        var image_width: Int = 0

        /**
         * 图片的高
         */
        var image_height: Int = 0

        /**
         * 图片是否上传云端
         */
        var clound_tag:Int = 0
    }


    companion object S3ImageBeanFactory {

        /**
         * The arguments map one to one, in order, onto key, etag, image_width, image_height and
         * clound_tag.
         */
        fun createImageInfo(key: String, etag: String, imageWidth: Int, imageHeight: Int,cloundTag:Int): S3ImageInfoBean {
            return S3ImageInfoBean().apply{
              this.key=key
              this.etag = etag
              this.image_width = imageWidth
              this.image_height = imageHeight
              this.clound_tag = cloundTag
            }
        }
    }

}
