/*
 * Byte constants for a custom command protocol: three message-type values and a consecutive run of
 * command IDs from 0x32 to 0x43. Most IDs come in get/set pairs for one setting, with the get
 * value one below the set value; serial number and battery have only a get.
 */
package jp.melvalia.rubthelamp.wuqi

/**
 * 定制命令描述
 */
object WQCustomCommand {
     /**
      * The type values occupy 0x01 to 0x03, well below the first command ID of 0x32, so the two
      * groups never share a value.
      */
     const val COMMAND_TYPE_RESPONSE        : Byte = 0x02;

     const val COMMAND_TYPE_REQUEST         : Byte = 0x01;

     const val COMMAND_TYPE_NOTIFY          : Byte = 0x03;

    //获取序列号
     const val COMMAND_GET_SERIALNUMBER     : Byte = 0x32;

    //获取EQ参数
     const val COMMAND_GET_EQ_PARAMETER     : Byte = 0x33;

    //设置EQ参数
     const val COMMAND_SET_EQ_PARAMETER     : Byte = 0x34;

    //获取降噪模式
     const val COMMAND_GET_NOISE_CONTROL    : Byte = 0x35;

    //设置降噪模式
     const val COMMAND_SET_NOISE_CONTROL    : Byte = 0x36;

    //获取游戏模式
     const val COMMAND_GET_GAMING_MODE      : Byte = 0x37;

    //设置游戏模式
     const val COMMAND_SET_GAMING_MODE      : Byte  = 0x38;

    //获取多点连接
     const val COMMAND_GET_MULTIPOINT_MODE  : Byte = 0x39;

    //设置多点连接
     const val COMMAND_SET_MULTIPOINT_MODE  : Byte = 0x3a;

    //获取语音提示语言
     const val COMMAND_GET_VOICE_PROMPT_LANG    : Byte = 0x3b;

    //设置语音提示语言
     const val COMMAND_SET_VOICE_PROMPT_LANG    : Byte = 0x3c;

    //获取铃声音效
     const val COMMAND_GET_VOICE_GUIDANCE_TONE  : Byte = 0x3d;

    //设置铃声音效
     const val COMMAND_SET_VOICE_GUIDANCE_TONE  : Byte = 0x3e;

    //获取触摸操作控制
     const val COMMAND_GET_TOUCH_CONTROL        : Byte = 0x3f;

    //设置触摸操作控制
     const val COMMAND_SET_TOUCH_CONTROL        : Byte = 0x40;

    //获取当前电量
     const val COMMAND_GET_CURRENT_BATTERY      : Byte = 0x41;

    //获取当前EQbank
     const val COMMAND_GET_EQ_BANK      : Byte = 0x42;

    //设置当前EQbank
     const val COMMAND_SET_EQ_BANK      : Byte = 0x43;
}
