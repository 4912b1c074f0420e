/*
 * Host contract variant whose lifecycle owner is any FragmentActivity.
 */
package com.video.master.function.template.editpage.module

import androidx.fragment.app.FragmentActivity

interface TemplateFragmentHost : TemplateEditHost<FragmentActivity>
