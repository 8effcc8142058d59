package com.gmail.gmaniliapp.data.models

/**
 * One onboarding page: title, subtitle and the illustration's drawable id.
 */
data class OnBoardingItem(val title: String, val subtitle: String, val icon: Int)
