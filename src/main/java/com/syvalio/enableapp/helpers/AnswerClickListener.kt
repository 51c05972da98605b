package com.syvalio.enableapp.helpers

interface AnswerClickListener {
    /**
     * Each click passes the whole checked-answer list along with the clicked position and view type.
     */
    fun onAnswerClicked(position: Int, viewResourceChecked: List<CheckedAnswer>, viewType: Int)
}
