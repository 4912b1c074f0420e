package com.video.master.gpuimage.edit;

public class EditContext {
}
