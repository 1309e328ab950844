/*
 * Empty AppCompatActivity subclass with no behavior beyond its base.
 */
package com.kd8341.microshipping.activity;

import android.support.v7.app.AppCompatActivity;

public class ActivityTest extends AppCompatActivity{
}
