package com.video.master.function.template.editpage.module

/**
 * The template host contract as the result screens that show a template's output (the animal face
 * result) implement it: a fragment host whose player, data model and edit state the template's
 * modules and the player fragment reach through TemplateEditHost.
 */
interface TemplateModuleHost : TemplateFragmentHost
