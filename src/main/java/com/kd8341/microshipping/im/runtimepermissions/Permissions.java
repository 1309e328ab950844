package com.kd8341.microshipping.im.runtimepermissions;

/**
 * Outcome of a runtime permission check.
 */
enum Permissions {
  GRANTED, //准许
  DENIED, //拒绝
  NOT_FOUND //没找到
}
