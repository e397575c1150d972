{
	"main": [
		{"name": "tv", "data": ["[<please>] <Command>", "[<please>] <switch_channel> <Channel>"]}
	],
	"tag": [
		{"name": "please", "data": ["请", "帮我"]}
	],
	"action": [
		{"name": "switch_channel", "data": ["切换到", "换到", "我要看"]}
	],
	"param": [
		{"name": "tv_power_off", "action": [], "params": ["MESSAGE", "Command"], "Command": [["关机", "关闭电视", "关电视"]],
			"protocal": "{\"rc\":0,\"text\":\"{0}\",\"service\":\"cn.yunzhisheng.setting\",\"code\":\"SETTING_EXEC\",\"semantic\":{\"intent\":{\"operator\":\"POWER_OFF\",\"operands\":\"TV\"}},\"history\":\"cn.gardario.setting\"}"},
		{"name": "tv_power_on", "action": [], "params": ["MESSAGE", "Command"], "Command": [["开机", "打开电视", "开电视"]],
			"protocal": "{\"rc\":0,\"text\":\"{0}\",\"service\":\"cn.yunzhisheng.setting\",\"code\":\"SETTING_EXEC\",\"semantic\":{\"intent\":{\"operator\":\"POWER_ON\",\"operands\":\"TV\"}},\"history\":\"cn.gardario.setting\"}"},
		{"name": "tv_volume_up", "action": [], "params": ["MESSAGE", "Command"], "Command": [["调大音量", "增大音量", "大声一点"]],
			"protocal": "{\"rc\":0,\"text\":\"{0}\",\"service\":\"cn.yunzhisheng.setting\",\"code\":\"SETTING_EXEC\",\"semantic\":{\"intent\":{\"operator\":\"VOLUME_UP\",\"operands\":\"TV\"}},\"history\":\"cn.gardario.setting\"}"},
		{"name": "tv_volume_down", "action": [], "params": ["MESSAGE", "Command"], "Command": [["调小音量", "减小音量", "小声一点"]],
			"protocal": "{\"rc\":0,\"text\":\"{0}\",\"service\":\"cn.yunzhisheng.setting\",\"code\":\"SETTING_EXEC\",\"semantic\":{\"intent\":{\"operator\":\"VOLUME_DOWN\",\"operands\":\"TV\"}},\"history\":\"cn.gardario.setting\"}"},
		{"name": "tv_back", "action": [], "params": ["MESSAGE", "Command"], "Command": [["返回", "后退"]],
			"protocal": "{\"rc\":0,\"text\":\"{0}\",\"service\":\"cn.yunzhisheng.setting\",\"code\":\"SETTING_EXEC\",\"semantic\":{\"intent\":{\"operator\":\"BACK\",\"operands\":\"TV\"}},\"history\":\"cn.gardario.setting\"}"},
		{"name": "tv_channel", "action": ["switch_channel"], "params": ["MESSAGE", "Channel"],
			"protocal": "{\"rc\":0,\"text\":\"{0}\",\"service\":\"cn.yunzhisheng.setting\",\"code\":\"SETTING_EXEC\",\"semantic\":{\"intent\":{\"operator\":\"CHANNEL\",\"operands\":\"{1}\"}},\"history\":\"cn.gardario.setting\"}"}
	],
	"custom": {
		"Channel": [["中央一台", "央视一套", "CCTV1"], ["湖南卫视"], ["浙江卫视"]]
	}
}
