package com.video.master.gpuimage.filter;

public class FilterChainGroup {
}
