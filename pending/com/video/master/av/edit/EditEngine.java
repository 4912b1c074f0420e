package com.video.master.av.edit;

public class EditEngine {
}
