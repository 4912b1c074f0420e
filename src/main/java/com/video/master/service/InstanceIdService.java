/*
 * Instance-ID service that adds no behaviour to its base service.
 */
package com.video.master.service;

import lib.base.service.iid.BaseInstanceIdService;

public class InstanceIdService extends BaseInstanceIdService {
}
