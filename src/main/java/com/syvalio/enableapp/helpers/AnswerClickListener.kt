package com.syvalio.enableapp.helpers

interface AnswerClickListener {
    /**
     * Each click passes the whole checked-answer list along with the clicked id and view type.
     */
    fun onAnswerClicked(id: Int, viewResourceChecked: List<CheckedAnswer>, viewType: Int)
}
