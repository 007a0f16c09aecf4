package com.lorvevel.sdk.api.message;

public class LorvevelHaCompensationInfo {
}
