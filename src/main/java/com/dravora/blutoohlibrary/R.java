package com.dravora.blutoohlibrary;

public final class R {
}
