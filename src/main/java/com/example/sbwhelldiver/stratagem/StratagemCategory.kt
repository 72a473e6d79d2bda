package com.example.sbwhelldiver.stratagem

enum class StratagemCategory { RED, BLUE }
