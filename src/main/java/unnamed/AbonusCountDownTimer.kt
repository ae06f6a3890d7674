/*
 * Counts down to a deadline, writing days, hours, minutes and seconds into the fragment's tvTime
 * text on each tick, and calls getAbonusInfo on the fragment when time runs out.
 */
package unnamed

import android.os.CountDownTimer

import com.vallatia.supernest.R

class AbonusCountDownTimer(private val fragment:AbonusFragment , private val diffTime:Long,millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        if (fragment.isAdded) {
            // Splits whole seconds by successive division and remainder: 90061000 ms gives 90061
            // s, then 1 day, 1 hour, 1 minute and 1 second.
            var l = millisUntilFinished / 1000//转换成秒
            val day = l / (24 * 60 * 60)//天
            l %= (24 * 60 * 60)
            val hour = l / (60 * 60)//小时
            l %= (60 * 60)
            val minute = l / 60//分钟
            l %= 60
            val second = l // 秒
            fragment.binding.tvTime.text = fragment.getString(R.string.countdown_time, day.toString(), hour.toString(), minute.toString(), second.toString())
        } else {    //fragment未添加时终止倒计时
            // Stops ticking once the fragment is detached, since getString needs an attached
            // fragment.
            cancel()
        }
    }

    override fun onFinish() {
        fragment.getAbonusInfo()
        cancel()
    }
}
